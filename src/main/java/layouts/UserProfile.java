/*
 * Shows the signed-in user's profile: a header with avatar, name and like and upload counts, and a
 * three-page ViewPager holding uploaded pictures, liked pictures and settings. Each picture list
 * joins a paged request to a PicturesInListAdapter through a PagedAdapter. The activity registers
 * itself as the ok and fail callback of every request it starts, and onRequestOk and onRequestFail
 * switch on requestType to update counts, rows and views. A new avatar goes through gallery pick,
 * copy into the cache, crop and upload across onActivityResult calls that share newAvaPath. Delete
 * and unlike keep the picture id in a field until their reply arrives.
 */
package layouts;

import Requests.AvatarUploader;
import Requests.RequestDelPhoto;
import Requests.RequestLikedPhotoPaged;
import Requests.RequestLogout;
import Requests.RequestPicByOwnerPaged;
import Requests.RequestRemLike;
import Requests.RequestUpdateName;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import core.Core;

import data.CVarContainer;
import data.ErrorResponse;
import data.PUser;
import data.RequestParam;
import data.UPicture;

import eu.janmuller.android.simplecropimage.CropImage;

import interfaces.BaseRequestData;
import interfaces.ICommandDoneCallback;
import interfaces.IIDCallback;
import interfaces.IObjectCallback;
import interfaces.IRequestCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import tortevan.es.core.R;

import tools.GAnalyticsHelper;
import tools.ImageHelper;
import tools.PagedAdapter;
import tools.SharedBuffer;
import tools.StreamCopier;
import tools.UserStorage;

import ui.PicturesInListAdapter;
import Adapters.TabPagerAdapter;

/**
 * Implements IRequestCallback so that every request it starts reports back here, and
 * OnPageChangeListener so that the tab buttons follow swipes.
 */
public class UserProfile extends Activity implements IRequestCallback, ViewPager.OnPageChangeListener {

	/**
	 * Tab titles handed to TabPagerAdapter; onCreate fills indexes 0 to 2, one for each page,
	 * before the adapter is built.
	 */
	public static final String[] CONTENT = new String[5];
	private HorizontalScrollView scroll;
	private RelativeLayout btn1, btn4, btn5;
	/**
	 * Set only by the same-type checkbox, and returned as "requre_clear" when the back key closes
	 * the activity.
	 */
	private boolean settingWasChanged;

	//11 requests - uploadings
	private PagedAdapter 				uploadedController;
	/**
	 * Rows come from requestPicByOwner.getData() and carry a delete action (PIC_IN_LIST_DELETE).
	 */
	private PicturesInListAdapter 		adapterPicByOwner;
	private ListView 					tab1_grid;
	private LinearLayout				picByOvnerLoadingFooter;
	/**
	 * Paged request keyed by "uid"; its replies arrive as REQUEST_USERGAL and refresh the uploads
	 * count label.
	 */
	private RequestPicByOwnerPaged 		requestPicByOwner;

	//12 requests - likes
	private PagedAdapter 				likedController;
	/**
	 * Rows come from requestLikedPhotos.getData() and carry an unlike action
	 * (PIC_IN_LIST_DISLIKE).
	 */
	private PicturesInListAdapter 		adapterLikedPhotos;
	private ListView 					tab4_grid;
	private LinearLayout				likadPhotosLoadingFooter;
	/**
	 * Paged request keyed by "pid"; its replies arrive as REQUEST_LIKEDPHOTO_P and refresh the
	 * likes count label.
	 */
	private RequestLikedPhotoPaged 		requestLikedPhotos;

	//name field
	private ProgressBar nameUpdProgress;
	private TextView nameUpdText;
	private ImageButton nameUpdBtn;
	/**
	 * Built anew on each click of the edit button, and kept in a field so the listeners inside it
	 * and onDestroy can reach it.
	 */
	private AlertDialog editNameDialog;

	private ViewPager viewPager;

	/**
	 * The two codes must differ: onActivityResult uses them to tell a gallery pick from a crop
	 * result.
	 */
	private static final int REQUEST_CODE_GALLERY      = 860;
	private static final int REQUEST_CODE_CROP_IMAGE   = 861;
	/**
	 * Path of the cache copy of the picked image; set by the gallery result, read when the crop
	 * opens and when the upload starts, then cleared.
	 */
	private String newAvaPath = null;
	private Uri mImageCaptureUri;
	private AdView avUserProf;
	/**
	 * Id of the picture whose deletion is pending; 0 means none. Set when the delete icon is
	 * pressed and reset when the delete reply arrives.
	 */
	private long picToDel = 0;
	/**
	 * Id of the picture whose like removal is pending; 0 means none. Reset when the unlike reply
	 * arrives.
	 */
	private long picToDislike = 0;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_profile);
		Core.getInstance().setContext(this);
		avUserProf = (AdView) findViewById (R.id.adViewUserProf);
		settingWasChanged = false;

		Tracker t = GAnalyticsHelper.getInstance(this).getTracker();
		t.setScreenName(this.getClass ().getName());
		t.send(new HitBuilders.AppViewBuilder().build());

		// When ads are hidden the banner takes no space; otherwise an ad is requested right away.
		if (Core.getInstance().isAdsHidden()) {
			avUserProf.setVisibility(View.GONE);
		} else {
			AdRequest adRequest = new AdRequest.Builder().build();
			avUserProf.loadAd(adRequest);
		}

		//getting user id
		int pid = 0;
		// Without extras pid stays 0, and a missing "id" also gives 0. It keys both picture lists,
		// while the header fields use Core.getPid().
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			pid = extras.getInt("id");
		}

		UserProfile.CONTENT[0] = "Uploads";
		UserProfile.CONTENT[1] = "Likes";
		UserProfile.CONTENT[2] = "Settings";
		
		//fill user fields
		UserStorage.getInstance().fillUserField(Core.getPid(), UserStorage.USER_FIELD_IMG, 			this.findViewById(R.id.usrPic),      	this);
		// Header fields are filled from UserStorage for the signed-in user.
		UserStorage.getInstance().fillUserField(Core.getPid(), UserStorage.USER_FIELD_NAME, 			this.findViewById(R.id.user_name),      this);
		UserStorage.getInstance().fillUserField(Core.getPid(), UserStorage.USER_FIELD_LIKES, 			this.findViewById(R.id.textLikesCnt),   this);
		UserStorage.getInstance().fillUserField(Core.getPid(), UserStorage.USER_FIELD_UPLOADS, 			this.findViewById(R.id.textUploadsCnt), this);

		//avatar click picks a new image
		this.findViewById(R.id.usrPic).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Any image type may be picked; the result comes back to onActivityResult under
				// REQUEST_CODE_GALLERY.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_CODE_GALLERY);
			}
		});

		//we are beginning to create tabs
		viewPager = (ViewPager)findViewById(R.id.pager);

		LayoutInflater inflater = LayoutInflater.from(this);
		// The uploads and likes pages inflate the same layout, so each lookup of listView1 must go
		// through its own page view.
		View view1 = inflater.inflate(R.layout.follow_list_layout, null);
		View view4 = inflater.inflate(R.layout.follow_list_layout, null);
		View view5 = inflater.inflate(R.layout.settings_layout, null);

		// scroll to the left, etc.
		scroll = (HorizontalScrollView)this.findViewById(R.id.hor_listview);

		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		//name changer
		nameUpdProgress = (ProgressBar)view5.findViewById(R.id.nameProgress);
		nameUpdText = (TextView)view5.findViewById(R.id.nameText);
		// The settings name label is filled the same way as the header name, so both show the same
		// value.
		UserStorage.getInstance().fillUserField(Core.getPid(), UserStorage.USER_FIELD_NAME, 			nameUpdText,      	this);
		nameUpdBtn = (ImageButton)view5.findViewById(R.id.nameEdit);

		nameUpdBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The positive button gets a null listener here and its real one in onShow.
				// AlertDialog's own handler would dismiss the dialog on every click, so the dialog
				// could not stay open to show a length error.
				AlertDialog.Builder builder = new AlertDialog.Builder(UserProfile.this);

				builder.setView(getLayoutInflater().inflate(R.layout.edit_name_dialog, null))
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(android.R.string.cancel, null);

				editNameDialog = builder.create();
				editNameDialog.setOnShowListener(new DialogInterface.OnShowListener()
				{
					@Override
					public void onShow(DialogInterface dialog)
					{
						// The field starts with the current name, cursor at the end.
						EditText et = (EditText) editNameDialog.findViewById(R.id.edit_name_txt);
						et.setText(nameUpdText.getText());
						et.setSelection(et.getText().length());
						// Any edit clears the error shown by a rejected submit.
						et.addTextChangedListener(new TextWatcher() {

							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								EditText et = (EditText) editNameDialog.findViewById(R.id.edit_name_txt);
								et.setError(null);
							}

							@Override
							public void afterTextChanged(Editable s) {}
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

						});

						Button b = editNameDialog.getButton(AlertDialog.BUTTON_POSITIVE);
						b.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								EditText et = (EditText) editNameDialog.findViewById(R.id.edit_name_txt);
								int enter_len = et.getText().length();
								
								// Accepts 3 to 30 characters inclusive. A two-letter name such as
								// "Al" stays in the dialog with too_short_name, and so does any
								// name longer than 30.
								if ((enter_len >= 3) && (enter_len <= 30)) {

									//update request
									RequestUpdateName ruu = new RequestUpdateName();
									ruu.addOnOkCallback(UserProfile.this);
									ruu.addOnFailCallback(UserProfile.this);
									ruu.Request(et.getText().toString());
									// The progress bar replaces the name until the name update reply,
									// success or failure, restores the views. The label is cleared
									// so the old name isn't shown meanwhile.
									nameUpdProgress.setVisibility(View.VISIBLE);
									nameUpdBtn.setVisibility(View.INVISIBLE);
									nameUpdText.setVisibility(View.INVISIBLE);
									nameUpdText.setText("");
									editNameDialog.dismiss();

								} else {
									et.setError(getString(R.string.too_short_name));
								}
							}
						});
					}
				});

				editNameDialog.show();
			}
		});

		//log out button
		Button logout = (Button) view5.findViewById(R.id.logoutBtn);
		logout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// On success or failure alike, the reply signs out and finishes the activity (see
				// onRequestOk and onRequestFail).
				RequestLogout lg = new RequestLogout();
				lg.addOnOkCallback(UserProfile.this);
				lg.addOnFailCallback(UserProfile.this);
				lg.Request();
			}
		});


		//likes checkbox
		CheckBox likesCB = (CheckBox) view5.findViewById(R.id.checkBox1);

		// In isolated mode the likes and comments checkboxes are hidden; otherwise each toggle
		// saves its preference at once.
		if (Core.getInstance().isIsolated()) {
			likesCB.setVisibility(View.GONE);
		} else {
			likesCB.setChecked(Core.getInstance().getPreferences().getShowLikes());
			likesCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					Core.getInstance().getPreferences().saveShowLikes(isChecked);

				}
			});
		}

		//comments checkbox
		CheckBox sharesCB = (CheckBox) view5.findViewById(R.id.checkBox2);

		if (Core.getInstance().isIsolated()) {
			sharesCB.setVisibility(View.GONE);
		} else {
			sharesCB.setChecked(Core.getInstance().getPreferences().getShowComments());
			sharesCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					Core.getInstance().getPreferences().saveShowComments(isChecked);

				}
			});
		}
		
		//type same checkbox
		int app_type = getResources().getInteger(R.integer.app_type);
		CheckBox typeCB = (CheckBox) view5.findViewById(R.id.checkBoxType);
		
		if (app_type == -1) {
			typeCB.setVisibility(View.GONE);
		} else {
			typeCB.setChecked(Core.getInstance().getPreferences().getShowOnlySame());
			typeCB.setText(getResources().getString(R.string.show_only_same_1) + " " + getTypeName(app_type) + " " + getResources().getString(R.string.show_only_same_2));
			typeCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Only this checkbox marks settingWasChanged, so only it asks the caller to
					// clear.
					settingWasChanged = true;
					Core.getInstance().getPreferences().saveShowOnlySame(isChecked);
				}
			});
		}

		//ListView configuration   --------------------------------------

		tab4_grid = (ListView) view4.findViewById(R.id.listView1);
		likadPhotosLoadingFooter = (LinearLayout) mInflater.inflate(R.layout.loading, null);

		if (requestLikedPhotos == null) requestLikedPhotos = new RequestLikedPhotoPaged();
		// The liked list is keyed by "pid", the uploads list below by "uid", both with the same
		// value.
		ArrayList<RequestParam> parr0 = new ArrayList<RequestParam>();
		parr0.add(new RequestParam("pid", pid));
		requestLikedPhotos.Init(parr0);

		requestLikedPhotos.addOnOkCallback(this);

		this.adapterLikedPhotos = new PicturesInListAdapter(
				this, R.layout.picture_row_layout,
				requestLikedPhotos.getData(), PicturesInListAdapter.PIC_IN_LIST_DISLIKE,
				new IIDCallback() {
					@Override
					public void onDone(int picId) {
						//like remover
							picToDislike = picId;
							final RequestRemLike like_req = new RequestRemLike();
							like_req.addOnOkCallback(UserProfile.this);
							like_req.addOnFailCallback(UserProfile.this);
							like_req.Request(UserProfile.this, picToDislike);
					}
				},
				new IObjectCallback() {
					@Override
					public void onDone(Object obj) {
						UPicture p = (UPicture) obj;
						Intent intent = new Intent(UserProfile.this, LookLayout.class);
						// Only a buffer id goes into the intent. Code 300 matches no case in
						// onActivityResult, so the result of LookLayout is ignored.
						int id = SharedBuffer.getInstance().push(p);
						intent.putExtra("bufID", id);
						startActivityForResult(intent, 300);
					}
				});

		// PagedAdapter binds the request, its adapter, the list and the loading footer for paging.
		likedController = new PagedAdapter(requestLikedPhotos, adapterLikedPhotos, tab4_grid, likadPhotosLoadingFooter);
		
		
		tab1_grid = (ListView) view1.findViewById(R.id.listView1);
		picByOvnerLoadingFooter = (LinearLayout) mInflater.inflate(R.layout.loading, null);

		if (requestPicByOwner == null) requestPicByOwner = new RequestPicByOwnerPaged();
		ArrayList<RequestParam> parr1 = new ArrayList<RequestParam>();
		parr1.add(new RequestParam("uid", pid));
		requestPicByOwner.Init(parr1);

		requestPicByOwner.addOnOkCallback(this);

		this.adapterPicByOwner = new PicturesInListAdapter(
				this, R.layout.picture_row_layout,
				requestPicByOwner.getData(), PicturesInListAdapter.PIC_IN_LIST_DELETE,
				new IIDCallback()
				{
					@Override
					public void onDone(int picId) {
						// The id is kept while the confirm dialog is up. "Yes" sends
						// RequestDelPhoto only for a nonzero id, and "no" leaves the id in place.
						picToDel = picId;

						AlertDialog ad = new AlertDialog.Builder(UserProfile.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(getResources().getString(R.string.deleting_title))
						.setMessage(getResources().getString(R.string.deleting_desc))
						.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which) {

								if (picToDel != 0) {
									final RequestDelPhoto del_req = new RequestDelPhoto();
									del_req.addOnOkCallback(UserProfile.this);
									del_req.addOnFailCallback(UserProfile.this);
									del_req.Request(UserProfile.this, picToDel);
								}
							}
						})
						.setNegativeButton(getResources().getString(R.string.no), null)
						.show();

					}
				},
				new IObjectCallback() {
					@Override
					public void onDone(Object obj) {
						UPicture p = (UPicture) obj;
						// Unlike the likes list, a null item is skipped here.
						if (p != null) {
							Intent intent = new Intent(UserProfile.this, LookLayout.class);
							int id = SharedBuffer.getInstance().push(p);
							intent.putExtra("bufID", id);
							startActivityForResult(intent, 300);
						}
					}
				});

		uploadedController = new PagedAdapter(requestPicByOwner, adapterPicByOwner, tab1_grid, picByOvnerLoadingFooter);

		((TextView)this.findViewById(R.id.pseudo_btn_1_count)).setText("0");
		((TextView)this.findViewById(R.id.pseudo_btn_4_count)).setText("0");

		List<View> listViews = new ArrayList<View>();
		listViews.add(view1);
		listViews.add(view4);
		listViews.add(view5);

		// Page order view1, view4, view5 gives the indexes 0, 1 and 2 used by the buttons and by
		// onPageSelected.
		TabPagerAdapter pa = new TabPagerAdapter(listViews, CONTENT);
		viewPager = (ViewPager)findViewById(R.id.pager);
		viewPager.setAdapter(pa);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(this);

		//tab buttons
		btn1 = (RelativeLayout)this.findViewById(R.id.pseudo_btn_1);
		btn4 = (RelativeLayout)this.findViewById(R.id.pseudo_btn_4);
		btn5 = (RelativeLayout)this.findViewById(R.id.pseudo_btn_5);
		// The first button is highlighted to match setCurrentItem(0).
		btn1.setBackgroundResource(R.drawable.icon_button_hi);
		btn4.setBackgroundResource(R.drawable.icon_button);
		btn5.setBackgroundResource(R.drawable.icon_button);

		btn1.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// Each button highlights itself and switches the page. When the page changes,
				// onPageSelected applies the same highlight again and scrolls the strip.
				btn1.setBackgroundResource(R.drawable.icon_button_hi);
				btn4.setBackgroundResource(R.drawable.icon_button);
				btn5.setBackgroundResource(R.drawable.icon_button);
				viewPager.setCurrentItem(0);
			}
		});

		btn4.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				btn1.setBackgroundResource(R.drawable.icon_button);
				btn4.setBackgroundResource(R.drawable.icon_button_hi);
				btn5.setBackgroundResource(R.drawable.icon_button);
				viewPager.setCurrentItem(1);
			}
		});
		btn5.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				btn1.setBackgroundResource(R.drawable.icon_button);
				btn4.setBackgroundResource(R.drawable.icon_button);
				btn5.setBackgroundResource(R.drawable.icon_button_hi);
				viewPager.setCurrentItem(2);
			}
		});

		//hint call
		ShowHint();

	}

	// exit this activity
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns RESULT_OK with the settings flag, so the caller can tell whether the
		// same-type filter was toggled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			Intent intent = new Intent();
			intent.putExtra("requre_clear", settingWasChanged);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}

		return false;
	}

	public void ShowHint() {

		// "help_avatar" reads 0 until the hint has been shown once. The flag is written before the
		// toast, so the hint appears a single time.
		SharedPreferences ps = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		if (ps.getInt("help_avatar", 0) == 0) {

			SharedPreferences.Editor edt = ps.edit();
			edt.putInt("help_avatar", 1);
			edt.commit();

			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.avatar_hint_toast, (ViewGroup) findViewById(R.id.relativeLayout1));
			Toast toast = new Toast(this);
			toast.setView(layout);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();

		}
	}
	
	private String getTypeName(int app_type) {
		// For app_type 2 the name is "frame_2_type". getIdentifier returns 0 when no such string
		// exists, getString(0) throws, and the catch gives "N/A".
		String type_string = "frame_" + String.valueOf(app_type) + "_type";
		int resourceId = getResources().getIdentifier(type_string, "string",  getPackageName());
		String result = "";
		
		try {
			result = getResources().getString(resourceId);
		} catch (Exception e) {
			result = "N/A";
		}
		
		return result;
	}

	private boolean isExternalStorageAvilable() {
		String state = Environment.getExternalStorageState();

		// True only while external storage is mounted with read and write access.
		if (Environment.MEDIA_MOUNTED.equals( state ))
			return true;
		return false;
	}

	private File getNextFileName() {
		// mkdirs returns false when the folder already exists, so exists() is checked too. The
		// file name adds the current millis, as in myphotoframes_<millis>.jpg; null means the
		// folder could not be made.
		File mediaStorage = new File(getExternalCacheDir() + File.separator + "Cache" + File.separator);

		if (mediaStorage.mkdirs() || mediaStorage.exists()) {
			return new File(mediaStorage, "myphotoframes_" + System.currentTimeMillis() + ".jpg");
		}
		return null;
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent intent ) {

		switch( requestCode ) {
		case REQUEST_CODE_GALLERY:

			// A cancelled pick leaves everything as it was.
			if(resultCode != RESULT_OK)
				return;

			//copy the picked image into the cache folder
			File fi = getNextFileName();
			// Without a cache folder the pick is dropped and no crop starts.
			if (fi == null) return;
			newAvaPath = fi.getPath();
			InputStream inputStream = null;
			try {

				inputStream = getContentResolver().openInputStream(intent.getData());
				FileOutputStream fileOutputStream = new FileOutputStream(fi);
				// The crop screen opens from the copy's done callback, so it starts only once the
				// copy has finished writing the cache file.
				StreamCopier copier = new StreamCopier(this, inputStream, fileOutputStream, new ICommandDoneCallback() {

					@Override
					public void onCommandDone() {
						// copy is finished, crop started
						Intent intent = new Intent(UserProfile.this, CropImage.class);
						// The crop works on the cache copy, keeps a 1:1 aspect and outputs 100 by
						// 100.
						intent.putExtra("image-path", newAvaPath);
						intent.putExtra("scale", true);
						intent.putExtra("aspectX", 1);
						intent.putExtra("aspectY", 1);
						intent.putExtra("outputX", 100);
						intent.putExtra("outputY", 100);
						startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
					}
				});

				copier.execute("");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// The image or the cache file could not be opened: the picked image is dropped.
				if (inputStream != null) try { inputStream.close(); } catch (IOException ignored) { }
				Toast.makeText(this, getString(R.string.error_404), Toast.LENGTH_SHORT).show();
			}


			break;

		case REQUEST_CODE_CROP_IMAGE:

			if( resultCode != RESULT_OK ) {
				return;
			}

			if (intent == null) return;
			// The returned "image-path" only has to be present; the upload uses newAvaPath.
			if (intent.getStringExtra("image-path") == null) return;

			// start upload request
			AvatarUploader au = new AvatarUploader();
			au.addOnOkCallback(this);
			au.addOnFailCallback(this);
			// The progress bar is hidden again by the REQUEST_UPLOAD_AVA reply, success or
			// failure.
			this.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
			au.Upload(this, newAvaPath, (ProgressBar)this.findViewById(R.id.progressBar1));
			// Cleared once the uploader has the path; the next gallery pick sets it again.
			newAvaPath = null;

		}
	}

	@Override
	public void onRequestOk(BaseRequestData brd) {
		// Dispatches on requestType; types without a case are ignored.
		switch (brd.requestType) {

		case Core.REQUEST_LOGOUT: // logout
			Core.getInstance().signOut();
			finish();
			break;
		case Core.REQUEST_USERGAL: // photos by owner

			((TextView)this.findViewById(R.id.pseudo_btn_1_count)).setText(String.valueOf(requestPicByOwner.getItemsCount()));
			break;

		case Core.REQUEST_LIKEDPHOTO_P: // liked photos

			((TextView)this.findViewById(R.id.pseudo_btn_4_count)).setText(String.valueOf(requestLikedPhotos.getItemsCount()));
			break;

		case Core.REQUEST_DEL_PHOTO: // photo deleted

			Toast.makeText(this, "The photo was deleted", Toast.LENGTH_SHORT).show();
			// The row is removed and the id reset only when an id is pending.
			if (picToDel != 0) {
				adapterPicByOwner.del_Item(picToDel);
				picToDel = 0;
			}
			TextView tv = ((TextView)this.findViewById(R.id.pseudo_btn_1_count));
			// The count label must hold plain digits. It starts at "0" and is overwritten with the
			// server count by the uploads result, so 5 becomes 4 here.
			tv.setText(String.valueOf(Integer.parseInt((String)tv.getText()) - 1));

			break;

		case Core.REQUEST_UPLOAD_AVA: // avatar uploaded
			// The avatar reply is a CVarContainer whose "path" is the new picture. It goes to the
			// header image and to UserStorage.
			final String pp = ((CVarContainer)brd).getString("path");
			//set avatars pictures
			ImageHelper.getInstance().setPicture((ImageView)this.findViewById(R.id.usrPic), pp, null, this);
			this.findViewById(R.id.progressBar1).setVisibility(View.INVISIBLE);
			UserStorage.getInstance().modifyUserPic(Core.getPid(), pp);

			break;

		case Core.REQUEST_UN_LIKE: // like removed

			// The row is removed and the id reset only when an id is pending.
			if (picToDislike != 0) {
				adapterLikedPhotos.del_Item(picToDislike);
				picToDislike = 0;
			}
			TextView tv_4 = ((TextView)this.findViewById(R.id.pseudo_btn_4_count));
			// The same rule as for the uploads count applies here: the label holds the number last
			// set by the liked photos result or by an earlier decrement.
			tv_4.setText(String.valueOf(Integer.parseInt((String)tv_4.getText()) - 1));

			break;

			
		case Core.REQUEST_UPDATE_NAME: // name updated
			// The name reply is the updated PUser. Core and UserStorage are updated first, so that
			// refilling both labels from storage shows the new name.
			PUser user = (PUser)brd;
			Core.getInstance().setUser(user);
			UserStorage.getInstance().modifyUser(user.id, user);
			nameUpdProgress.setVisibility(View.INVISIBLE);
			nameUpdBtn.setVisibility(View.VISIBLE);
			nameUpdText.setVisibility(View.VISIBLE);
			UserStorage.getInstance().fillUserField(Core.getPid(), UserStorage.USER_FIELD_NAME, 			nameUpdText,      		this);
			UserStorage.getInstance().fillUserField(Core.getPid(), UserStorage.USER_FIELD_NAME, 			this.findViewById(R.id.user_name),      	this);
			break;
		}
	}

	/**
	 * Paging items are handled by the PagedAdapter controllers, so nothing happens here.
	 */
	@Override
	public void onNewItems(BaseRequestData brd) {
	}

	@Override
	public void onRequestFail(ErrorResponse err) {

		// Only logout, avatar upload and name update react to failure; other failed requests are
		// ignored. A failed logout still signs out locally.
		switch (err.requestType) {

		case Core.REQUEST_LOGOUT: // logout
			Toast.makeText(this, err.msg, Toast.LENGTH_SHORT).show();
			Core.getInstance().signOut();
			finish();
			break;
			
		case Core.REQUEST_UPLOAD_AVA: // avatar upload
			this.findViewById(R.id.progressBar1).setVisibility(View.INVISIBLE);
			break;

		case Core.REQUEST_UPDATE_NAME: // name update: the old name, still shown in the header, comes back
			nameUpdProgress.setVisibility(View.INVISIBLE);
			nameUpdBtn.setVisibility(View.VISIBLE);
			nameUpdText.setVisibility(View.VISIBLE);
			// The header label still holds the old name, so it is copied back into the cleared
			// settings label.
			nameUpdText.setText(((TextView)this.findViewById(R.id.user_name)).getText());
			break;
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {


	}

	@Override
	public void onPageSelected(int arg0) {
		// All three buttons are reset, then only the selected page's button is highlighted. The
		// strip scrolls left for the first two pages and right for settings.
		btn1.setBackgroundResource(R.drawable.icon_button);
		btn4.setBackgroundResource(R.drawable.icon_button);
		btn5.setBackgroundResource(R.drawable.icon_button);

		switch(arg0) {

		case 0:

			btn1.setBackgroundResource(R.drawable.icon_button_hi);
			scroll.fullScroll(HorizontalScrollView.FOCUS_LEFT);

			break;
		case 1:

			btn4.setBackgroundResource(R.drawable.icon_button_hi);
			scroll.fullScroll(HorizontalScrollView.FOCUS_LEFT);

			break;
		case 2:
			btn5.setBackgroundResource(R.drawable.icon_button_hi);
			scroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);

			break;
		}

	}

	@Override
	public void onPause() {
		// The ad is paused before the activity pauses and resumed after it resumes.
		avUserProf.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		avUserProf.resume();
	}

	@Override
	public void onDestroy() {
		avUserProf.destroy();
		// A dialog still shown when the activity is destroyed would leak its window, so it is
		// dismissed and the field cleared.
		if (editNameDialog != null) {
			editNameDialog.dismiss();
			editNameDialog = null;
		}
		super.onDestroy();
	}

}
