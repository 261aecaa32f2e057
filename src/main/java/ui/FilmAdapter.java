/*
 * Shows UPicture thumbnails in a strip whose row layout, horizontal or vertical, is fixed at
 * construction. Each row starts an ImageStorage task to load its thumbnail. It also tags the image
 * with its UPicture, so the single click listener given by the caller can tell which picture was
 * tapped.
 */
package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import data.UPicture;

import java.util.ArrayList;

import tortevan.es.core.R;

import tools.ImageStorage;

public class FilmAdapter extends ArrayAdapter {

    private Context context;
    private LayoutInflater my_Inflater;
    private ArrayList<UPicture> all_items;
    private boolean horizontal = false;
    private View.OnClickListener listner;
	
	public FilmAdapter(Context con, final int TextViewResourceId, ArrayList<UPicture> objects,
			boolean onHorizontal, View.OnClickListener lis){
		super(con, TextViewResourceId, objects);
		this.context = con;
		this.horizontal = onHorizontal;
		this.listner = lis;
		this.my_Inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.all_items = objects;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;
		
		// The orientation flag set in the constructor decides the layout for every row.
		if (this.horizontal)
			row = my_Inflater.inflate(R.layout.film_frame_h, null);
		else
			row = my_Inflater.inflate(R.layout.film_frame_v, null);
        
		
        UPicture j = all_items.get(position);
        if (j != null){
         
        	// pic
        	ImageView pic = (ImageView) row.findViewById(R.id.pictute);
			new ImageStorage(this.context, pic, null, true).execute(j.thumb);
			
			// register callback in user click
			pic.setTag(j);
			pic.setOnClickListener(this.listner);
			 
        }
 
        return row;
    }
	
	public void add_Item(UPicture pic){
		// Appends to the end of the list the superclass also holds, then redraws.
		all_items.add(pic);
		this.notifyDataSetChanged();
	}

}
