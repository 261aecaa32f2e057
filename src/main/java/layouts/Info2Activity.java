/*
 * Shows an information screen with the app icon and a sectioned list of legal, voluntary and about
 * entries. A tap either fires a view intent for a numbered page or opens an email chooser
 * addressed to the support address. onCreate tints the system bars, sends an analytics screen
 * view, picks the icon, builds the adapter with a touch callback, fills it in display order, adds
 * a version row and attaches the adapter to the list view. The callback reads only resources and
 * these constants, so no state is shared between taps.
 */
package layouts;

import Adapters.SectionedListAdadpter;
import Adapters.SectionedListItem;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import interfaces.ITouchCallBack;

import java.text.SimpleDateFormat;
import java.util.Date;

import tortevan.es.R;

import tools.GAnalyticsHelper;

public class Info2Activity extends Activity {

	private static final String TAG = "photoframes-hd-InfoActivity";
	

	/**
	 * Codes handed to CreateItem and matched in the touch callback's switch; codes 0 to 4 also
	 * become the page query value of the view intents, matching the indices of InternalWeb's urls
	 * array.
	 */
	private static final int	INFO_TERMS		= 0;
	private static final int	INFO_PROVACY	= 1;
	private static final int	INFO_OPENSOURCE	= 2;
	private static final int	INFO_GRAPHICS    = 3;
	private static final int	INFO_WHATSNEW	= 4;
	private static final int	INFO_VERSION	= 5;
	private static final int	INFO_VOLUNT_TRANSL	= 6;
	private static final int	INFO_FEEDBACK	= 7;
	
	private SectionedListAdadpter mAdapter;
	/**
	 * Clearing the translucent-status flag and enabling system bar background drawing lets the two
	 * color calls take effect; both bars get the same color resource, and these setters need API
	 * 21 or later.
	 */
	public void setStatusColor(){
		Window wnd = getWindow();
		wnd.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		wnd.addFlags(WindowManager. LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		wnd.setStatusBarColor(getResources().getColor(R.color.status_color));
		wnd.setNavigationBarColor(getResources().getColor(R.color.status_color)); 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info2_layout);
		
		 setStatusColor();
		
		Tracker t = GAnalyticsHelper.getInstance(this).getTracker();
		// The screen name sent with each view hit is the fully qualified class name.
		t.setScreenName(getClass().getName());
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());	
						
	
		ImageView imgView = (ImageView) findViewById(R.id.imageView1);
		
		String pkg_img_name = "";
		// An app_type of -1 selects the pro icon; any other value n is looked up by name, so 3
		// loads the drawable pkg_3_icon.
		final int pkg_id = getResources().getInteger(R.integer.app_type);
		if (pkg_id != -1) {
			pkg_img_name = "pkg_" + pkg_id + "_icon";
			int id = getResources().getIdentifier(pkg_img_name, "drawable", getPackageName());
			imgView.setImageResource(id);
		} else {
			imgView.setImageResource(R.drawable.pkg_pro_icon);
		}
				
		mAdapter = new SectionedListAdadpter(this,  new ITouchCallBack(){

			@Override
			public void onTouch(int position) {
				// Each tap builds a fresh email intent even when it goes unused; the two flags
				// decide which launch, if any, runs below.
				Intent intent = null;
				boolean startWebActivity = true;
				boolean showEmailChooser = false;
				
				final Intent email_intent = new Intent(Intent.ACTION_SEND); 
				// The rfc822 MIME type is the usual way to offer only email-capable apps in the
				// chooser.
				email_intent.setType("message/rfc822"); 
				email_intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.support_email)});
				
				String schemaUrl = getResources().getString(R.string.url_scema);
				
				// INFO_VERSION has no case, so tapping the version row leaves intent null and
				// showEmailChooser false, and nothing is launched.
				switch(position){
				case INFO_TERMS: 
					// The query value is the page index InternalWeb reads; for example, Privacy
					// Policy builds the scheme followed by "://" and the host with page=1.
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schemaUrl+"://framestudio.example?page=0"));
					break;
				case INFO_PROVACY: 
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schemaUrl+"://framestudio.example?page=1"));
					break;
				case INFO_OPENSOURCE:
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schemaUrl+"://framestudio.example?page=2"));
				break;
				case INFO_GRAPHICS: 
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schemaUrl+"://framestudio.example?page=3"));
					break;
				case INFO_WHATSNEW: 
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schemaUrl+"://framestudio.example?page=4"));
					break;
				case INFO_FEEDBACK:
					startWebActivity = false;
					showEmailChooser = true;
					email_intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name)+" feedback");
					email_intent.putExtra(Intent.EXTRA_TEXT, ""); 
					break;
				case INFO_VOLUNT_TRANSL: 
					startWebActivity = false;
					showEmailChooser = true;
					email_intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name)+" translation");
					email_intent.putExtra(Intent.EXTRA_TEXT, ""); 
					break;
				}
				
				// The null check skips codes without a case.
				if(startWebActivity && intent != null)
						startActivity(intent);
					
				
				if(showEmailChooser){
					// The chooser throws ActivityNotFoundException when no app can handle the
					// send, and that is turned into a short toast.
					try { 	      
						Intent i = Intent.createChooser(email_intent, "Send mail...");
						  startActivity(i); 
					} catch (ActivityNotFoundException ex) { 
						Toast.makeText(Info2Activity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show(); 
					}
				}
				
			}
			
		});
		
		// Headers and items are added in the order they are displayed; CreateSection rows carry no
		// code.
		mAdapter.addItem(SectionedListItem.CreateSection("LEGAL"));
			
		mAdapter.addItem(SectionedListItem.CreateItem("Terms of Service", "", INFO_TERMS));
		mAdapter.addItem(SectionedListItem.CreateItem("Privacy Policy", "", INFO_PROVACY));
		mAdapter.addItem(SectionedListItem.CreateItem("Open-source Licenses", "", INFO_OPENSOURCE));
		mAdapter.addItem(SectionedListItem.CreateItem("Graphics Content", "", INFO_GRAPHICS));
		
		mAdapter.addItem(SectionedListItem.CreateSection("VOLUNTARY"));
		mAdapter.addItem(SectionedListItem.CreateItem("Translation", "Help us with translation",INFO_VOLUNT_TRANSL));
		
		mAdapter.addItem(SectionedListItem.CreateSection("ABOUT"));
		mAdapter.addItem(SectionedListItem.CreateItem("Whats New", "", INFO_WHATSNEW));		
		mAdapter.addItem(SectionedListItem.CreateItem("Feedback", "Contact Us", INFO_FEEDBACK));		
		
		// A fixed millisecond timestamp formatted with the default locale's short date and time
		// pattern and shown after the version name.
		final long code = 1727644154411L;
		Date expire = new Date(code);
		final String date =	  SimpleDateFormat.getInstance().format(expire);
		PackageInfo pinfo;
		try {
			pinfo = getPackageManager().getPackageInfo(getPackageName(), 0 );
			String version = pinfo.versionName;
			// The subtitle reads version_txt, then versionName, then " at " and the formatted
			// date.
			mAdapter.addItem(SectionedListItem.CreateItem("Version", getString(R.string.version_txt)+""+version+" at " + date, INFO_VERSION));
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the error is only logged and the version row is left
			// out.
			e.printStackTrace();
		}
		
		ListView lstView = (ListView) findViewById(R.id.listView1);
		// The adapter is attached only after every row has been added.
		lstView.setAdapter(mAdapter);		
		
		
	}
	
	
	
}
