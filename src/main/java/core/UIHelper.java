/*
 * Fills a LinearLayout strip with thumbnail tiles of best pictures, one of which is shown per
 * picture id. FillFilm stores the context, layout and done-callback, and it must run before a
 * Refresh response arrives, because onRequestOk uses all three. Refresh starts the request with
 * this object as its callback. onRequestOk builds the tiles and then signals fillCallBack. The
 * static shownIds set records the ids already placed: when it is empty the strip is rebuilt, and
 * otherwise only unseen pictures are added in front.
 */
package core;

import Requests.RequestBestPic;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.android.volley.toolbox.NetworkImageView;

import data.ErrorResponse;
import data.PhotonArray;
import data.RequestParam;
import data.UPicture;

import interfaces.BaseRequestData;
import interfaces.ICommandDoneCallback;
import interfaces.IRequestCallback;

import java.util.ArrayList;
import java.util.HashSet;

import tortevan.es.core.R;

public class UIHelper implements IRequestCallback{
	
	/**
	 * The set is static, so its contents outlive any one layout passed to FillFilm. Clearing it
	 * makes the next response rebuild the whole strip.
	 */
	private static HashSet<Integer> shownIds = new HashSet<Integer>();
	
	private Context contex;
	private LinearLayout linearis;
	
	private ICommandDoneCallback fillCallBack;
	
	private static class SingletonHolder {
        private final static UIHelper instance = new UIHelper();
    }
	
	private UIHelper(){
		
	}
	
	public static UIHelper getInstance() {
		return SingletonHolder.instance;
	}
	
	/**
	 * Does nothing unless the flag is true.
	 */
	public void clear(boolean immediatly){
	    if(immediatly)shownIds.clear();
	}
	
	public void Refresh(){
		
		ArrayList<RequestParam> params = new ArrayList<RequestParam>();
		// The type filter is sent only when the preference asks for same-type pictures. Otherwise
		// Init receives null.
		params.add(new RequestParam("type",Core.IMAGE_TYPE));
		
		RequestBestPic request = new RequestBestPic();
		request.addOnOkCallback(this);
		request.addOnNewCallback(this);
		
		if(Core.getInstance().getPreferences().getShowOnlySame())request.Init(params);
		else request.Init(null);
		request.start();
	}
	
	/**
	 * Each tile's tag holds its UPicture, so a tap opens that picture through Core.
	 */
	OnClickListener frameTapListner = new OnClickListener() {
		   @Override
		   public void onClick(View v) {
			   
		      UPicture viewImg = (UPicture)v.getTag();
		      
		      Core.getInstance().openViewPic(viewImg);
		      
		   }
	};
	
	public void Clear(){
		shownIds.clear();
	}

	@Override
	public void onRequestOk(BaseRequestData data) {
		
		switch(data.requestType){
			case Core.REQUEST_STAR_PIC: // best pictures
				// An empty result returns early, and in that case fillCallBack is not called.
				PhotonArray<UPicture> resp = (PhotonArray<UPicture>)data;
				if(resp.array.size()<=0)return;
				
				ImageView spacer;
				int dpheight = 100;
			    int dpWidth = 2;
			    
			    NetworkImageView pic;
			    Resources r = contex.getResources();
			    // Both width and height are computed from dpheight, so picture tiles are 100dp
			    // square. The spacer is 2dp thick.
			    int pxheight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dpheight,r.getDisplayMetrics());
			    int pxwidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dpheight,r.getDisplayMetrics());
			    int pxSpacerwidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dpWidth,r.getDisplayMetrics());

			    LayoutParams picLp = new LayoutParams(pxwidth, pxheight);
			    LayoutParams spacerLp;
			    // In a horizontal strip the 2dp spacer runs across, otherwise it runs down.
			    if(linearis.getOrientation()==LinearLayout.HORIZONTAL)spacerLp = new LayoutParams(pxSpacerwidth, pxheight);
			    else spacerLp = new LayoutParams(pxwidth, pxSpacerwidth);
			    
			    // First batch: the layout is cleared and an arrow tile is added, tagged with the
			    // last picture in the response. Every later view is inserted at childCount-1,
			    // which keeps the arrow at the end. For one picture the result is spacer, picture,
			    // spacer, arrow, so neighbouring pictures are separated by two spacers.
			    if(shownIds.size()==0){
			    	linearis.removeAllViews();
			    	ImageView arrow = new ImageView(contex);
				    arrow.setLayoutParams(picLp);
				    arrow.setBackgroundColor(0x88000000);
				    arrow.setScaleType(ScaleType.CENTER_CROP);
				    if(linearis.getOrientation()==LinearLayout.HORIZONTAL){
				    	arrow.setImageResource(R.drawable.aright);
				    }else arrow.setImageResource(R.drawable.adown);
				    arrow.setTag(resp.array.get(resp.array.size()-1));
				    arrow.setOnClickListener(frameTapListner);
				    linearis.addView(arrow);
				    
					for(int i=0;i<resp.array.size();i++){
						spacer = new NetworkImageView(contex);
						spacer.setLayoutParams(spacerLp);
						linearis.addView(spacer,linearis.getChildCount()-1);
						
						pic = new NetworkImageView(contex);
					    pic.setLayoutParams(picLp);
					    pic.setBackgroundColor(0x88000000);
					    pic.setScaleType(ScaleType.CENTER_CROP);
					    pic.setImageUrl(resp.array.get(i).thumb,Core.getImageLoader());
					    pic.setTag(resp.array.get(i));
					    pic.setOnClickListener(frameTapListner);
					    linearis.addView(pic,linearis.getChildCount()-1);
					    // The id is narrowed from long to int before it is stored, and the lookup
					    // in the later-batch loop uses the same cast.
					    shownIds.add((int)resp.array.get(i).id);
					    
					    spacer = new NetworkImageView(contex);
						spacer.setLayoutParams(spacerLp);
						linearis.addView(spacer,linearis.getChildCount()-1);
					    
					}
			    }else{
			    	// Later batches skip ids already in shownIds. For each new picture, spacer,
			    	// picture and spacer are inserted at index 0. The block lands at the front,
			    	// and later items in the array end up further left.
			    	for(int i=0;i<resp.array.size();i++){
			    		if(!shownIds.contains((int)resp.array.get(i).id)){
			    			spacer = new NetworkImageView(contex);
							spacer.setLayoutParams(spacerLp);
							linearis.addView(spacer,0);
							
							pic = new NetworkImageView(contex);
						    pic.setLayoutParams(picLp);
						    pic.setBackgroundColor(0x88000000);
						    pic.setScaleType(ScaleType.CENTER_CROP);
						    pic.setImageUrl(resp.array.get(i).thumb,Core.getImageLoader());
						    pic.setTag(resp.array.get(i));
						    pic.setOnClickListener(frameTapListner);
						    linearis.addView(pic,0);
						    shownIds.add((int)resp.array.get(i).id);
						    
						    spacer = new NetworkImageView(contex);
							spacer.setLayoutParams(spacerLp);
							linearis.addView(spacer,0);
			    		}
			    	}
			    }
			    
			    fillCallBack.onCommandDone();
				break;
		}
	}

	@Override
	public void onRequestFail(ErrorResponse data) {
			
	}
	
	/**
	 * Only stores its arguments and builds no views. The strip fills when onRequestOk runs after
	 * Refresh.
	 */
	public void FillFilm(Context contex,LinearLayout lis,ICommandDoneCallback callBack){
		
		this.contex = contex;
		this.linearis = lis;
		this.fillCallBack = callBack;
		
	}

	@Override
	public void onNewItems(BaseRequestData data) {
		
	}

}
