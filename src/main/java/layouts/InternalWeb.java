/*
 * Full-screen in-app browser. onCreate tints the bars, rewrites two urls entries using app type
 * and version, hides the title, sets the layout, passes this activity to Core and sends an
 * analytics view. It then loads urls[page] when the intent data carries a page query value, and
 * otherwise a "url" extra. A WebViewClient hides the progress bar and fader image once a page
 * finishes, and the undo button closes the activity.
 */
package layouts;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import core.Core;

import java.util.List;

import tortevan.es.core.R;

import tools.GAnalyticsHelper;

@SuppressWarnings("unused")
public class InternalWeb extends Activity {

	/**
	 * Indices into urls; the page values 0 to 4 sent by Info2Activity line up with the first five.
	 */
	public static final int INFO_TERMS = 0;
	public static final int INFO_PROVACY = 1;
	public static final int INFO_OPENSOURCE = 2;
	public static final int INFO_GRAPHICS    = 3;
	public static final int INFO_WHATSNEW    = 4;
	public static final int INFO_RESTORE_PASS = 5;
	/**
	 * An instance field, so the rewrites in onCreate affect only this activity and leave the
	 * defaults for the next one.
	 */
	public String urls[] = new String[] {
			"http://www.framestudio.example/minfo/terms.html", 
			"http://www.framestudio.example/minfo/privacy.html",
			"http://www.framestudio.example/minfo/opensource.html" ,
			"http://www.framestudio.example/minfo/graphics.html",
			"http://www.framestudio.example/minfo/whatsnew.html",
			"https://www.framestudio.example/m/restorepass.php",
		};
	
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
		 
		
		setStatusColor();
		try {
			urls[INFO_WHATSNEW] = "http://www.framestudio.example/minfo/whatsnew/"+getResources().getInteger(R.integer.app_type)+"/"+getPackageManager().getPackageInfo(getPackageName(), 0).versionName+".html";
			urls[INFO_TERMS] = "http://www.framestudio.example/minfo/terms/"+getResources().getInteger(R.integer.app_type)+".html";
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
	
		
		// requestWindowFeature must come before setContentView, which throws if the order is
		// reversed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web_view_layout);
		Core.getInstance().setContext(this);
		Tracker t = GAnalyticsHelper.getInstance(this).getTracker();
		t.setScreenName(getClass().getName());
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());	
		
		WebView webView = (WebView) findViewById(R.id.webView1);
		webView.setWebViewClient(new WebViewClient() {
			@Override
		    public void onPageFinished(WebView view, String url) {
		    	ProgressBar progr = (ProgressBar) findViewById(R.id.progressBar1);
				progr.setVisibility(View.INVISIBLE);
				
				findViewById(R.id.faderImg).setVisibility(View.GONE);
				view.clearCache(true);
		    }
		    
		});
		
		// Only the first page parameter is used, and a page index takes priority over the url
		// extra.
		Uri data = getIntent().getData();
		int pageIndx = -1;
		if(data != null){
			List<String> params = data.getQueryParameters("page");
			if(!params.isEmpty()){
				String pageIndx_str = params.get(0);
				pageIndx = Integer.parseInt(pageIndx_str);
			}
		}
		
		
		if(pageIndx != -1){
			webView.loadUrl(urls[pageIndx]);
		}
		else{
			
			// The extras check avoids calling getString on a null bundle when no extras were sent.
			final String url = (getIntent().getExtras() != null) ? getIntent().getExtras().getString("url"):null;
			if(url != null){
				
				webView.loadUrl(url);

			}
		}
		
		ImageButton btn = (ImageButton) findViewById(R.id.undo_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The undo button closes the browser and returns to the caller.
				finish();
			}
		});
	}
	
	/**
	 * Results from any started activity are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	
	
	
	
}
