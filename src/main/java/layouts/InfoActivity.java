/*
 * Static form of the information screen: onCreate sends an analytics screen view, shows the icon
 * chosen by app_type, loads a bundled legal HTML page into a WebView and writes the version and a
 * fixed formatted timestamp into a text view. All work happens once in onCreate and nothing is
 * kept in fields.
 */
package layouts;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.Date;

import tortevan.es.R;

import tools.GAnalyticsHelper;

@SuppressWarnings("deprecation")
public class InfoActivity extends Activity {

	private static final String TAG = "photoframes-hd-InfoActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_layout);

		Tracker t = GAnalyticsHelper.getInstance(this).getTracker();
		t.setScreenName(getClass().getName());
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());	
					
		ImageView imgView = (ImageView) findViewById(R.id.imageView1);		
		String pkg_img_name = "";
		// -1 selects the pro icon; any other value n loads the drawable named pkg_n_icon.
		final int pkg_id = getResources().getInteger(R.integer.app_type);
		if (pkg_id != -1) {
			pkg_img_name = "pkg_" + pkg_id + "_icon";
			int id = getResources().getIdentifier(pkg_img_name, "drawable", getPackageName());
			imgView.setImageResource(id);
		} else {
			imgView.setImageResource(R.drawable.pkg_pro_icon);
		}

		WebView webView = (WebView) findViewById(R.id.webView1);
		webView.loadUrl("file:///android_asset/legal.html");
		
		TextView versionTxt = (TextView) findViewById(R.id.textView1);
		
		// A fixed millisecond timestamp formatted with the default locale's short pattern.
		final long code = 1727644154411L;
		Date expire = new Date(code);
		final String date =	  SimpleDateFormat.getInstance().format(expire);
		PackageInfo pinfo;
			try {
				pinfo = getPackageManager().getPackageInfo(getPackageName(), 0 );
				String version = pinfo.versionName;
				versionTxt.setText(getString(R.string.version_txt)+""+version+" at " + date);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
		
		
		
	}
	
	
	
}
