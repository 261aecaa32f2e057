/*
 * Shows a list of PComment entries as rows with the author's picture, name, comment text and
 * elapsed time. Taps go back to the caller through two callbacks: a tap on the picture hands over
 * the whole PComment, and a tap on the delete button hands over its id. add_Item and del_Item edit
 * the same list the superclass was given, then call notifyDataSetChanged so the list redraws.
 */
package ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import core.Core;

import data.PComment;

import interfaces.IIDCallback;
import interfaces.IObjectCallback;

import java.util.ArrayList;

import tortevan.es.core.R;

import tools.FormatTool;

public class CommentsAdapter extends ArrayAdapter {

    private Context context;
    private LayoutInflater my_Inflater;
    private ArrayList<PComment> all_items;
	
	private IIDCallback callback;
	private IObjectCallback itemListner;

    /**
     * Id of the picture these comments belong to; a signed-in user with this id may delete any
     * comment shown.
     */
    private int pictureOwner = 0;
    
    public static final int PIC_IN_LIST_NO_BTN = 1;
    public static final int PIC_IN_LIST_DELETE = 2;
    
    
	
	public CommentsAdapter(Context con, final int TextViewResourceId, ArrayList<PComment> objects, int owner, IIDCallback callback1, IObjectCallback callbackObj){
		super(con, TextViewResourceId, objects);
        this.context = con;


        this.my_Inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.all_items = objects;
        this.pictureOwner = owner;		
        
        this.callback = callback1;
        this.itemListner = callbackObj;
    }
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

		View row = null;
    	
        // A fresh row is inflated on every call and convertView is not reused, so nothing from an
        // earlier row carries over.
        row = my_Inflater.inflate(R.layout.comment_row_layout, null);
        PComment j = all_items.get(position);
        if (j != null){
         
        	// pic
        	ImageView pic = (ImageView) row.findViewById(R.id.usrpic);
			// Volley's loader shows the loading drawable while the author picture downloads, and
			// the empty avatar if the request fails.
			Core.getImageLoader().get(j.authPic, 
				ImageLoader.getImageListener(pic, R.drawable.loading, R.drawable.empty_avatar));  
			
			// name
			TextView txName = (TextView) row.findViewById(R.id.nametxt);
			txName.setText(j.authName);
			
			// cmnt
			TextView txCmnt = (TextView) row.findViewById(R.id.cmnttxt);
			txCmnt.setText(j.text);
			
			// time
			TextView txTime = (TextView) row.findViewById(R.id.time_text);            
            txTime.setText(FormatTool.getTimeElapsed(context, j.time));
			
			// register callback in user click
			pic.setTag(j);
			// The listener reads the comment back from the view's tag, so each row reports its own
			// PComment.
			pic.setOnClickListener(new View.OnClickListener() {
				@Override
	       	 	public void onClick(View v) {
					itemListner.onDone(v.getTag());
	 	       	}  
	       	});
			
			// delete button
			Button delBtn = (Button) row.findViewById(R.id.un_btn);			
			delBtn.setTag(j);
			delBtn.setOnClickListener(new View.OnClickListener() {
				@Override
	       	 	public void onClick(View v) {
		       	 	if (callback != null){
		       	 		callback.onDone(((PComment)v.getTag()).id);
		       	 	}
	 	       	}  
	       	}); 
			
			// The delete button stays only when the signed-in id matches the comment's author or
			// the picture owner; with pid 7, author 3 and owner 7 it shows, but with owner 5 it is
			// hidden.
			if ( (j.uid != Core.getPid()) && (Core.getPid() != pictureOwner) ){
				// current user is neither the commentor nor the picture owner
				delBtn.setVisibility(View.GONE);
				
			} else {
				// show the delete icon
				Drawable img = context.getResources().getDrawable( R.drawable.btn_delete_img );
	            delBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);				
			}
        }
 
        return row;
    }
	
	public void add_Item(PComment coment){
		// New comments go to index 0, so the latest one appears at the top.
		all_items.add(0, coment);
		this.notifyDataSetChanged();
	}
	

	/**
	 * Removes only the first entry whose id matches; with no match the list is unchanged but the
	 * view is still notified.
	 */
	public void del_Item(int iid){
		int foundAtIndex = -1;
		for (int i=0; i<all_items.size(); i++){
			if (all_items.get(i).id == iid){
				foundAtIndex = i;
				break;
			}
		}

		if (foundAtIndex != -1)
			all_items.remove(foundAtIndex);
		
		this.notifyDataSetChanged();
	}

}
