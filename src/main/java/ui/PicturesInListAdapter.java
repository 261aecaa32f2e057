/*
 * Lists UPicture items as rows with a thumbnail, elapsed time, like count and comment count, plus
 * an optional action button whose look depends on a mode set in the constructor. Tapping the row
 * sends its UPicture to the object callback, and tapping the button sends its id to the id
 * callback. add_Item appends and del_Item removes by id; both edit the list shared with the
 * superclass before notifying the view.
 */
package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import data.UPicture;

import interfaces.IIDCallback;
import interfaces.IObjectCallback;

import java.util.ArrayList;

import tortevan.es.core.R;

import tools.FormatTool;
import tools.ImageHelper;

public class PicturesInListAdapter extends ArrayAdapter {

	/**
	 * Holds one of the PIC_IN_LIST_* values; the constructor always overwrites this initial value.
	 */
	private int buttonMode = PIC_IN_LIST_NO_BTN;
	
    private Context context;
    private LayoutInflater my_Inflater;
    private ArrayList<UPicture> all_items;
	
	private IIDCallback callBack;
	private IObjectCallback itemListner;
	
	public static final int PIC_IN_LIST_NO_BTN = 1;
	public static final int PIC_IN_LIST_DELETE = 2;
	public static final int PIC_IN_LIST_DISLIKE = 3;
    
    
	public PicturesInListAdapter(Context con, final int TextViewResourceId, ArrayList<UPicture> objects, int buttonMode,
    	IIDCallback callback, IObjectCallback objCbk ){
		super(con, TextViewResourceId, objects);
        this.context = con;


        this.my_Inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.all_items = objects;
        
        this.buttonMode = buttonMode;
        
        this.callBack = callback;
        this.itemListner = objCbk;
    }
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

		View row = null;
    	
        row = my_Inflater.inflate(R.layout.picture_row_layout, null);
        UPicture j = all_items.get(position);
        if (j != null){
         
        	// pic
        	final ImageView pic = (ImageView) row.findViewById(R.id.pictute);
			
			ImageHelper.getInstance().setPicture(pic, j.thumb, null, context);
			
			// register callback in user click
			row.setTag(j);
			// The whole row, not just the image, is the tap target, and its tag carries the
			// UPicture back to the object callback.
			row.setOnClickListener(new View.OnClickListener() {
				@Override
	       	 	public void onClick(View v) {
					itemListner.onDone(v.getTag());
	 	       	}  
	       	});
			
			TextView txTime = (TextView) row.findViewById(R.id.time_text);            
            txTime.setText(FormatTool.getTimeElapsed(context, j.time));
            
            TextView txLikes = (TextView) row.findViewById(R.id.textLikesCnt);            
            txLikes.setText(String.valueOf(j.likes));
            
            TextView txCmnts = (TextView) row.findViewById( R.id.textCmntCnt);            
            txCmnts.setText(String.valueOf(j.cmnts));
			
			// register callback in button click
			ImageButton delBtn = (ImageButton) row.findViewById(R.id.un_btn);			
			delBtn.setTag(j);
			delBtn.setOnClickListener(new View.OnClickListener() {
				@Override
	       	 	public void onClick(View v) {
					// IIDCallback takes an int, so the picture id is cast down before it is passed
					// on.
					callBack.onDone((int)((UPicture)v.getTag()).id);
	 	       	}  
	       	}); 
			
			// A mode outside the three constants matches no case, so the button stays visible with
			// whatever image the layout gives it.
			switch(buttonMode){
			case PIC_IN_LIST_NO_BTN:
				delBtn.setVisibility(View.GONE);
				break;
			case PIC_IN_LIST_DELETE:
				delBtn.setImageResource(R.drawable.btn_delete_img);
				break;
			case PIC_IN_LIST_DISLIKE:
				delBtn.setImageResource(R.drawable.btn_dislike_img);
				break;
			}		 
        }
 
        return row;
    }
	
	public void add_Item(UPicture up){
		all_items.add(up);
		this.notifyDataSetChanged();
	}
	

	/**
	 * Takes a long id and removes only the first matching entry; the view is notified even when
	 * nothing matched.
	 */
	public void del_Item(long iid){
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
