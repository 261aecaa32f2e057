/*
 * Shows the files from GalleryHelper in a grid and opens a tapped file in an external image
 * viewer. When any activity it started returns, the adapter reloads and redraws, so changes made
 * while away appear in the grid.
 */
package layouts;

import Adapters.GalleryAdapter;

import DataHelpers.GalleryHelper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;

import tortevan.es.R;

import tools.GAnalyticsHelper;

public class GalleryAcivity extends Activity implements AdapterView.OnItemClickListener {
	private GalleryAdapter ada;
	private GridView gallery;
	private static final String TAG = "photoframes-hd-GalleryAcivity";

	/**
	 * Uses the same status and navigation bar coloring as the frame chooser: it clears
	 * translucency and sets R.color.status_color on both bars.
	 */
	public void setStatusColor()
	{
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(getResources().getColor(R.color.status_color));
		window.setNavigationBarColor(getResources().getColor(R.color.status_color));
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);

		setStatusColor();

		GAnalyticsHelper aGAnalyticsHelper = GAnalyticsHelper.getInstance(this);
		Tracker tracker = aGAnalyticsHelper.getTracker();
		tracker.setScreenName(this.getClass().getName());
		tracker.send(new HitBuilders.AppViewBuilder().build());

		gallery = (GridView) findViewById(R.id.gridview);
		ada = new GalleryAdapter(this);
		gallery.setAdapter(ada);
		gallery.setOnItemClickListener(this);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// the grid lists files in reverse order
		int invPos = GalleryHelper.getInstance(this).getFilesCount() - position - 1;
		File file = GalleryHelper.getInstance(this).getFile(invPos);

		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "image/*");
		startActivityForResult(intent, 963);
	}

	/**
	 * The request code and result are ignored. Refresh reloads the adapter's data, then
	 * notifyDataSetChanged redraws the grid.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ada.Refresh();
		ada.notifyDataSetChanged();
	}

}
