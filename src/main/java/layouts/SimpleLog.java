/*
 * Lists pictures named in a notification store: "act" 1 shows pictures with new likes and "act" 2
 * pictures with new comments, fetched by the ids in GCMContainer's list. Tapping a row opens the
 * picture or its comments, drops that id from the store, broadcasts "tortevan.es.GCM" and removes
 * the row. The header button clears the whole list and closes the screen. Any other "act" value
 * sends no request and leaves the header untitled.
 */
package layouts;

import Requests.RequestPicByIDS;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import core.Core;
import core.GCMContainer;

import data.ErrorResponse;
import data.PhotonArray;
import data.UPicture;

import interfaces.BaseRequestData;
import interfaces.IObjectCallback;
import interfaces.IRequestCallback;

import tortevan.es.core.R;

import tools.GAnalyticsHelper;
import tools.SharedBuffer;

import ui.PicturesXLInListAdapter;

public class SimpleLog extends Activity implements IRequestCallback {
	private AdView avUserPic;
	
	private ListView listView;
	private PicturesXLInListAdapter picsAdapter;
	private RelativeLayout userHeader;
	/**
	 * 0 when the extra is absent; read again in the row callback to pick which screen a tap opens.
	 */
	private int action = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_pics);
		
		Core.getInstance().setContext(this);
		
        Tracker t = GAnalyticsHelper.getInstance(this).getTracker();
        t.setScreenName(this.getClass().getName());
        t.send(new HitBuilders.AppViewBuilder().build());
		
		avUserPic = (AdView) findViewById(R.id.adViewUserPics);		
		// The ad view is always hidden here, yet the lifecycle methods still pause, resume and
		// destroy it.
		avUserPic.setVisibility(View.GONE);
		
		Bundle extras = getIntent().getExtras();
		if (extras!= null) {
			action = extras.getInt("act");
		}
		
		listView = (ListView)findViewById(R.id.listView1);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so any layout params on its root are dropped.
		userHeader = (RelativeLayout) inflater.inflate(R.layout.simple_text, null);
		TextView text = (TextView)userHeader.findViewById(R.id.text);
		Button button = (Button)userHeader.findViewById(R.id.clear_list_btn);
		
        // One request object serves both actions; this activity receives its reply and its
        // failure.
        RequestPicByIDS r = new RequestPicByIDS();
        r.addOnOkCallback(this);
        r.addOnFailCallback(this);
		
		switch (action) {
		case 1:
			r.Request(this, GCMContainer.getInstance().getLikesList());
			text.setText("New Likes");
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the stored list and broadcasting "tortevan.es.GCM" lets other
					// screens update their badges before this screen closes.
					GCMContainer.getInstance().clearLikes();
					Intent intent = new Intent("tortevan.es.GCM");
					sendBroadcast(intent);
					finish();
				}
			});
			break;
		case 2:
			r.Request(this, GCMContainer.getInstance().getCmntsList());
			text.setText("New comments");
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					GCMContainer.getInstance().clearCmnts();
					Intent intent = new Intent("tortevan.es.GCM");
					sendBroadcast(intent);
					finish();
				}
			});
			break;
		}

		// The header is added here, before onRequestOk sets the adapter, which older ListView
		// versions require.
		listView.addHeaderView(userHeader);
	}

	@Override
	public void onRequestOk(BaseRequestData bd) {
		switch(bd.requestType) {
		case Core.REQUEST_PIC_BY_ID:
			// Rows come from pa.array, and the callback receives the tapped UPicture.
			final PhotonArray pa = (PhotonArray)bd; 
			picsAdapter = new PicturesXLInListAdapter(this, R.layout.picture_row_xl, pa.array,
				new IObjectCallback() {
				@Override
				public void onDone(Object o) {
					
					UPicture selected = (UPicture)o;
					switch(action) {
					case 1:
						Intent lookIntent = new Intent(SimpleLog.this, LookLayout.class);
						// Only the SharedBuffer id travels in the Intent. The picture id is cast
						// to int for GCMContainer, and the broadcast lets other screens update.
						lookIntent.putExtra("bufID", SharedBuffer.getInstance().push(selected));
						startActivityForResult(lookIntent, 300);
						GCMContainer.getInstance().remLike((int)selected.id);
						Intent intent = new Intent("tortevan.es.GCM");
						sendBroadcast(intent);
						break;
					case 2:
						// Same flow for comments, with scroll_to_end set to true in the extras.
						Intent commentsIntent = new Intent(SimpleLog.this, CommentsActivity.class);
						commentsIntent.putExtra("bufID", SharedBuffer.getInstance().push(selected));
						commentsIntent.putExtra("scroll_to_end", true);
						startActivityForResult(commentsIntent, 388);
						GCMContainer.getInstance().remCmnt((int)selected.id);
						Intent intentCmnt = new Intent("tortevan.es.GCM");
						sendBroadcast(intentCmnt);
						break;
					}
										
					// Runs for both actions, so a row can be opened only once from this list.
					picsAdapter.del_Item(selected.id);
				}
			});
			listView.setAdapter(picsAdapter);
			break;
		}
	}
	
	/**
	 * Results from LookLayout (300) and CommentsActivity (388) are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dataReturned) 
	{
	}
	
	@Override
	public void onPause() {
		avUserPic.pause();
	    super.onPause();
	}

	@Override
	public void onResume() {
	    super.onResume();
	    avUserPic.resume();
	}

	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {  
		avUserPic.destroy();
	    super.onDestroy();
	}

	@Override
	public void onRequestFail(ErrorResponse er) {
		// A failed fetch is ignored, so no adapter is set and no message appears.
		switch(er.requestType) {
		case Core.REQUEST_PIC_BY_ID:
			break;
		}		
	}

	@Override
	public void onNewItems(BaseRequestData bd) {
	}
}
