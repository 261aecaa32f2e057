/*
 * Shows one user's uploaded pictures as a paged list, with a profile header and a loading footer.
 * The user id comes from the intent extras and feeds both the header fields, filled through
 * UserStorage, and a paged owner-picture request. A PagedAdapter ties that request, the picture
 * adapter, the list and the footer together. Tapping a picture hands it to LookLayout through the
 * shared buffer, while the hidden ad view follows the activity lifecycle.
 */
package layouts;

import Requests.RequestPicByOwnerPaged;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import core.Core;

import data.ErrorResponse;
import data.RequestParam;
import data.UPicture;

import interfaces.BaseRequestData;
import interfaces.IObjectCallback;
import interfaces.IRequestCallback;

import java.util.ArrayList;

import tortevan.es.core.R;

import tools.GAnalyticsHelper;
import tools.PagedAdapter;
import tools.SharedBuffer;
import tools.UserStorage;

import ui.PicturesXLInListAdapter;

public class UserPics extends Activity implements IRequestCallback {
	private RequestPicByOwnerPaged reqPics;
	private ListView listView ;
    private LinearLayout userFooter;
    private PicturesXLInListAdapter picsAdapter;
    private PagedAdapter uploadedController;
    private AdView avUserPic;
    private RelativeLayout userHeader;
    private void setTrackerInfo(){
        Tracker t = GAnalyticsHelper.getInstance(this).getTracker();
        t.setScreenName("User Pics Activity");
        // This call replaces the screen name set just above, so the hit is sent under the class's
        // full name.
        t.setScreenName(getClass().getName());
        t.send(new HitBuilders.AppViewBuilder().build());
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_pics);
        Core.getInstance().setContext(this);
        setTrackerInfo();

        avUserPic=(AdView)findViewById(R.id.adViewUserPics);
        avUserPic.setVisibility(View.GONE);
		Bundle bundle = getIntent().getExtras();
        // Stays 0 when the intent carries no extras, and Bundle.getInt also yields 0 if "id" is
        // missing.
        int uid = 0;
        if(bundle!=null)
            uid = bundle.getInt("id");
            
		listView = (ListView) findViewById(R.id.listView1);
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because it is attached to the list below as a header view.
        userHeader = (RelativeLayout)inflater.inflate(R.layout.user_row_layout, null);
        UserStorage.getInstance().fillUserField(uid,UserStorage.USER_FIELD_IMG,userHeader.findViewById(R.id.usrPic),this);
        UserStorage.getInstance().fillUserField(uid,UserStorage.USER_FIELD_NAME,userHeader.findViewById(R.id.user_name),this);
        UserStorage.getInstance().fillUserField(uid,UserStorage.USER_FIELD_LIKES,userHeader.findViewById(R.id.textLikesCnt),this);
        UserStorage.getInstance().fillUserField(uid,UserStorage.USER_FIELD_UPLOADS,userHeader.findViewById(R.id.textUploadsCnt),this);

        // As a list header it scrolls with the pictures and takes list position 0, so picture rows
        // start at position 1.
        listView.addHeaderView(userHeader);
        userFooter = (LinearLayout)inflater.inflate(R.layout.loading, null);
        
        reqPics = new RequestPicByOwnerPaged();
        ArrayList<RequestParam> rp = new ArrayList<RequestParam>();
        rp.add(new RequestParam("uid", uid));
        // The request is initialised with the single "uid" parameter before this activity
        // registers for its success callback.
        reqPics.Init(rp);
        reqPics.addOnOkCallback(this);
    
        
        // The adapter is built over the list returned by reqPics.getData().
        picsAdapter = new PicturesXLInListAdapter(this, R.layout.picture_row_xl,reqPics.getData(), new IObjectCallback(){
			@Override
			public void onDone(final Object arg) {
                UPicture picture = (UPicture)arg;
				Intent intent = new Intent(UserPics.this, 
		            		LookLayout.class);
				// Only the id returned by the shared buffer travels in the intent, not the picture
				// object itself.
				intent.putExtra("bufID", SharedBuffer.getInstance().push(picture));
		        startActivityForResult(intent, 300);
			}});
        // The request, adapter, list and footer are all created above before being passed in
        // together.
        uploadedController = new PagedAdapter(reqPics, picsAdapter, listView,userFooter);

	}
	/**
	 * Empty, so whatever LookLayout returns for request code 300 is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
    
	/**
	 * These callbacks are registered on the request but take no action here.
	 */
	@Override
	public void onNewItems(BaseRequestData requestData) {
	}
	@Override
	public void onRequestOk(BaseRequestData requestData) {
	}
	@Override
	public void onRequestFail(ErrorResponse error) {
	}
	
	@Override
	public void onPause() {
	  // The ad is paused before the superclass call, and in onResume it is resumed only after it.
	  avUserPic.pause();
	  super.onPause();
	}
	@Override
	public void onResume() {
	  super.onResume();
	  avUserPic.resume();
	}
	@Override
	public void onDestroy() {
	  avUserPic.destroy();
	  super.onDestroy();
	}
}
