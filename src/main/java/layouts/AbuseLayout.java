/*
 * Screen for reporting a picture: it reads picID from the launching intent. Its button sends the
 * spinner's choice as the reason through RequestAddAbuse, opening a session first when the user is
 * not signed in. The activity is both ok and fail callback. It finishes with result 100 after an
 * ok reply and stays open with an error toast otherwise.
 */
package layouts;

import Requests.RequestAddAbuse;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import core.Core;

import data.ErrorResponse;

import interfaces.BaseRequestData;
import interfaces.ICommandDoneCallback;
import interfaces.IRequestCallback;

import tortevan.es.core.R;

import tools.GAnalyticsHelper;

public class AbuseLayout extends Activity implements IRequestCallback {

	/**
	 * Read from the "picID" extra; -1 when extras exist without that key.
	 */
	private long picID;
	private Spinner reasonSpinner;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.abuse);
	    // Get tracker.
	    Tracker t = GAnalyticsHelper.getInstance( this ).getTracker();
	    // Set screen name.
	    t.setScreenName( this.getClass().getName() );
	    // Send a screen view.
	    t.send( new HitBuilders.AppViewBuilder().build() );
	    
	    // Registers this activity as Core's current context before any request is sent.
	    Core.getInstance().setContext(this);
	    
	    reasonSpinner = (Spinner) findViewById(R.id.spinner);
	    
	    Bundle extras = getIntent().getExtras();
	    if(extras != null)
	    {
	    	picID = extras.getLong("picID", -1);
	    }
	    if(picID == -1)
	    {
	    	Toast.makeText(this, R.string.abuse_error, Toast.LENGTH_SHORT).show();
	    	setResult(100);// magic number
	    	finish();
	    }
	    
		Button sbtn = (Button) findViewById(R.id.signon_btn);
		sbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				if (Core.getInstance().isSigned()) {
					RequestAddAbuse req = new RequestAddAbuse();
					req.addOnOkCallback(AbuseLayout.this);
					req.addOnFailCallback(AbuseLayout.this);
					// The reason sent is the spinner's selected item id cast to int.
					req.Request(picID, (int)reasonSpinner.getSelectedItemId());
				} else {
					// After the session opens, the same request is built and sent from the
					// callback.
					Core.getInstance().openSession(
							new ICommandDoneCallback() {
								public void onCommandDone() {
									RequestAddAbuse req = new RequestAddAbuse();
									req.addOnOkCallback(AbuseLayout.this);
									req.addOnFailCallback(AbuseLayout.this);
									req.Request(picID, (int)reasonSpinner.getSelectedItemId());
								}
							});

				}
			}
		});
		
	}
	
	
	@Override
	public void onRequestOk(BaseRequestData data) {
		
		// Only replies of type REQUEST_ADD_ABUSE close the screen.
		if(data.requestType == Core.REQUEST_ADD_ABUSE)
		{
			Toast.makeText(this, R.string.abuse_thanks, Toast.LENGTH_SHORT).show();
			setResult(100);
			finish();
		}
		
	}

	@Override
	public void onNewItems(BaseRequestData data) {	}

	@Override
	public void onRequestFail(ErrorResponse error) {
		// The screen stays open, so the user can press the button again.
		Toast.makeText(this, R.string.abuse_error, Toast.LENGTH_SHORT).show();
	}

}
