/*
 * Uploads a photo from a local path, shows its preview and, once the upload returns a link, offers
 * a share button that sends that link as plain text. The path comes from the "path" intent extra,
 * and ImageUploader reports back through onRequestOk or onRequestFail. The uploader is kept across
 * configuration changes by onRetainNonConfigurationInstance, so a recreated screen re-registers
 * itself on it. On success the image is cached under its server path, RESULT_OK is set and Core's
 * pending upload callback runs once and is cleared; on failure the screen cancels and closes.
 */
package layouts;

import Requests.ImageUploader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import core.Core;

import data.ErrorResponse;
import data.UPicture;

import interfaces.BaseRequestData;
import interfaces.IRequestCallback;

import tortevan.es.core.R;

import tools.GAnalyticsHelper;
import tools.ImageStorage;

public class UploadPhoto extends Activity implements IRequestCallback {
    /**
     * Local file path of the photo, read from the "path" extra and used again in onRequestOk to
     * cache the uploaded image.
     */
    private String pathToImg = "";
    /**
     * link is static, so it is shared by every instance. A new upload clears it, and it stays null
     * until that upload succeeds.
     */
    private static String link;
    /** The upload under way, which a screen recreated on a configuration change takes over. */
    private ImageUploader im;
    
    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.upload_layout);
        
        // Core and ImageStorage are pointed at this screen before the upload starts.
        Core.getInstance().setContext(this);
        ImageStorage.Init(this);
        
        // Get tracker.
        Tracker t = GAnalyticsHelper.getInstance(this).getTracker();
        // Set screen name.
        t.setScreenName(getClass().getName());
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
        
        String imp = "";
        if (pathToImg.length() > 0) {
        	imp = pathToImg;
        }
        else {
        	Bundle extras = getIntent().getExtras(); 
        	if(extras !=null) {
        		pathToImg = extras.getString("path");
        		imp = pathToImg;
        	}
        }
        
        ImageView ph = (ImageView)findViewById(R.id.previewImgView);
        // Preview decoded straight from the local file.
        ph.setImageBitmap(BitmapFactory.decodeFile(imp));

        // A screen recreated on a configuration change (e.g. a rotation) goes on with the upload it
        // had started, or shows its link, and does not upload the photo again.
        im = (ImageUploader) getLastNonConfigurationInstance();
        boolean fresh = im == null;
        if (fresh) im = new ImageUploader();
        // Callbacks are registered on a retained uploader too, so the new instance receives the
        // result of the upload started earlier.
        im.addOnOkCallback(this);
        im.addOnFailCallback(this);
        ProgressBar bar = (ProgressBar)findViewById(R.id.progressBar1);
        
        if (fresh) {
        	link = null;
        	im.Upload(this,pathToImg,bar);
        } else if (link != null) {
        	bar.setVisibility(View.GONE);
        	findViewById(R.id.share_btn).setVisibility(View.VISIBLE);
        }
        
        Button btn=(Button)findViewById(R.id.share_btn);
        if(btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {
        		 @Override
                 public void onClick(View v) {
        			// Shares only a non-empty link, through a chooser started with
        			// FLAG_ACTIVITY_NEW_TASK.
        			if(link.length() > 0) {
        				 // Get tracker.
						 Tracker t = GAnalyticsHelper.getInstance(UploadPhoto.this).getTracker();

						 // Build and send an Event.
						 t.send(new HitBuilders.EventBuilder()
							 .setCategory(getResources().getString(R.string.ga_event_category_social_engine))
							 .setAction(getResources().getString(R.string.ga_event_action_click_social))
							 .setLabel(getResources().getString(R.string.ga_event_label_social_share_posted))
							 .build());
        				
        				 Intent sharingIntent = new Intent(Intent.ACTION_SEND);
						 sharingIntent.setType("text/plain");
						 sharingIntent.putExtra(Intent.EXTRA_TEXT, link);
						 sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				         Intent chooserIntent = Intent.createChooser(sharingIntent, getString(R.string.share_title));
				         if(!chooserIntent.getClass().equals(ViewPicLayout.class))  startActivity(chooserIntent);
			         }
        		}
        	});
       }
    }

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Handed to the next instance through getLastNonConfigurationInstance in onCreate.
		return im;
	}

	@Override
	public void onRequestOk(BaseRequestData result) {
		UPicture pc = (UPicture)result;
		// A null result is ignored, leaving the progress bar shown and the share button hidden.
		if(pc != null) {
			ImageStorage.addToCache(pc.path, pathToImg);
			setResult(RESULT_OK);
			// The callback is run and then cleared, so it fires once per upload.
			if(Core.getInstance().getUploadFCallback() != null) Core.getInstance().getUploadFCallback().onCommandDone();
			Core.getInstance().clearUploadFCallback();
			 
	        link = pc.link;
	        findViewById(R.id.progressBar1).setVisibility(View.GONE);
			findViewById(R.id.share_btn).setVisibility(View.VISIBLE);
		 }
	}

	@Override
	public void onRequestFail(ErrorResponse error) {
		// The failure toast uses this activity as its context, after finish has been called.
		setResult(RESULT_CANCELED);
		finish();
		Toast.makeText(this, getString(R.string.wrong_auth_serv_error), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onNewItems(BaseRequestData result) {
	}

}
