/*
 * Shows each Typeface in the list as one row of sample text drawn in that font, in white. getView
 * inflates the font_preview layout and styles its textView1. It stores the row position as the
 * view's tag, and a click hands that position to the ITouchCallBack given at construction. The
 * caller learns which font was picked from that position and looks it up in its own list.
 */
package pritanor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import interfaces.ITouchCallBack;

import java.util.ArrayList;

import tortevan.es.R;

public class FontListAdapter extends ArrayAdapter{

    public FontListAdapter(Context context, int textViewResourceId,ArrayList<Typeface> fontslLst,
                           ITouchCallBack callBack)
    {
        super(context, textViewResourceId,fontslLst);
        my_Inflater  = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        fonts = fontslLst;
        cont = context;
        this.callback = callBack;
    }

    private LayoutInflater my_Inflater;
    private ArrayList<Typeface> fonts;
    private Context cont;
    private ITouchCallBack callback;
    @Override
    public View getView(final int position,
                        View convertView,
                        ViewGroup parent)
    {
        // Inflates a new row on every call and never reuses convertView, so each scroll builds
        // fresh views.
        View view = my_Inflater.inflate(R.layout.font_preview, null);
        Typeface face = fonts.get(position);
        // A null list entry still returns a row, but with the layout's default text, no tag and no
        // click listener, so it cannot be picked.
        if(face!=null)
        {
            TextView sampleText = (TextView) view.findViewById(R.id.textView1);
            sampleText.setTypeface(face);
            sampleText.setText(cont.getString(R.string.text_sample));
            sampleText.setTextColor(Color.WHITE);
            // The position is kept on the view itself so the shared listener code can read it back
            // from whichever row was clicked.
            view.setTag(position);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onTouch((Integer)v.getTag());
                }
            });
        }

        return view;
    }
}
