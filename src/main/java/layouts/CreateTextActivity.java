/*
 * Lets the user edit a text object's string, font, fill colour, border colour and border width
 * while watching a live preview. It takes the parameters from the "params" intent extra, or starts
 * a new set when none is given. Each control's listener writes one field into the shared
 * textParams and then redraws the preview by passing those parameters to textObject and copying
 * its bitmap into viewPort. Confirm returns the parameters and the "objid" extra with RESULT_OK,
 * and undo returns RESULT_CANCELED with no data. The parameters survive recreation under the
 * "text_param" key and are copied back into every control.
 */
package layouts;

import DataHelpers.FontHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import core.Core;

import pritanor.FontListAdapter;
import pritanor.TextObject;
import pritanor.TextParams;

import interfaces.ITouchCallBack;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

import tortevan.es.R;

import tools.GAnalyticsHelper;

public class CreateTextActivity extends Activity {

	private Dialog fontDialog = null;
	/**
	 * The one mutable parameter set that every listener writes to; this instance is put in the
	 * result on confirm.
	 */
	private TextParams textParams;
	/**
	 * Read from the "objid" extra, -1 when that extra is missing, and handed back unchanged in the
	 * confirm result.
	 */
	private int objectID = -1;
	/**
	 * Assigned only near the end of onCreate, yet every listener dereferences it, so no listener
	 * may fire before that point.
	 */
	private TextObject textObject;
	private ImageView viewPort;
    /**
     * setStatusBarColor and setNavigationBarColor take effect only with translucent status cleared
     * and system-bar background drawing enabled, so the flags are set before the colours.
     */
    public void setStatusColor(){
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.status_color));
        window.setNavigationBarColor(getResources().getColor(R.color.status_color));
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_text_activity);
        setStatusColor();

        Tracker tracker = GAnalyticsHelper.getInstance(this).getTracker();
        tracker.setScreenName(this.getClass().getName());
        tracker.send(new HitBuilders.AppViewBuilder().build());

		// get the params
		textParams = getIntent().getParcelableExtra("params");
		// With no incoming parameters the defaults come from the TextParams constructor; the new
		// and existing cases send different action codes to Core.
		if (textParams == null) {
			textParams = new TextParams();
            Core.getInstance().sendAction(5);
		}
        else{
            Core.getInstance().sendAction(6);
        }
		objectID = getIntent().getIntExtra("objid", -1);
		Button fontBtn = (Button) findViewById(R.id.font_btn);
		fontBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fontDialog = new Dialog(CreateTextActivity.this);
				fontDialog.setContentView(R.layout.listview_activity);
				fontDialog.setTitle(getString(R.string.choose_font));
				// Because the dialog is not cancelable, Back does not close it; it closes only
				// through the adapter callback or the item-click handler below.
				fontDialog.setCancelable(false);
				ListView lv = (ListView) fontDialog.findViewById(R.id.list);
				FontHelper fh = FontHelper.getInstance(CreateTextActivity.this);
				FontListAdapter adapter = new FontListAdapter(
						CreateTextActivity.this,
						R.layout.font_preview,  fh.getFonts(), new ITouchCallBack() {

							@Override
							public void onTouch(int res) {
								// A new dialog is built on every tap of the font button, so
								// each one is dismissed once a font is picked.
								fontDialog.dismiss();
								textParams.font = res;
								textObject.updateParams(textParams);
								viewPort.setImageBitmap(textObject.getBitmap());
							}
						});
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						fontDialog.dismiss();

					}

				});

				fontDialog.show();

			}
		});
		ImageView colorBtn = (ImageView) findViewById(R.id.color_fake_btn);
		// The swatch shows the current colour, and the picker opens on that colour with an alpha
		// slider, so the chosen value carries transparency too.
		colorBtn.setBackgroundColor(textParams.textColor);
		colorBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ColorPickerDialog dlg = new ColorPickerDialog(
						CreateTextActivity.this, textParams.textColor);
				dlg.setAlphaSliderVisible(true);
				dlg.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {

					@Override
					public void onColorChanged(int color) {
						ImageView colorBtn = (ImageView) findViewById(R.id.color_fake_btn);
						colorBtn.setBackgroundColor(color);
						textParams.textColor = color;
						textObject.updateParams(textParams);
						viewPort.setImageBitmap(textObject.getBitmap());
					}
				});
				dlg.show();
			}
		});
		ImageView borderColorBtn = (ImageView) findViewById(R.id.border_color_fake_btn);
		borderColorBtn.setBackgroundColor(textParams.borderColor);
		borderColorBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ColorPickerDialog dlg = new ColorPickerDialog(
						CreateTextActivity.this, textParams.borderColor);
				dlg.setAlphaSliderVisible(true);
				dlg.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {

					@Override
					public void onColorChanged(int color) {
						ImageView colorBtn = (ImageView) findViewById(R.id.border_color_fake_btn);
						colorBtn.setBackgroundColor(color);
						textParams.borderColor = color;
						textObject.updateParams(textParams);
						viewPort.setImageBitmap(textObject.getBitmap());
					}
				});
				dlg.show();
			}
		});
		SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar1);
		// Border width runs from 0 to 15; the progress is set before the listener is attached, so
		// this first value does not reach textObject while it is still null.
		seekBar.setMax(15);
		seekBar.setProgress(textParams.borderWidth);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar bar, int borderWidth, boolean fromUser) {
				textParams.borderWidth = borderWidth;
				textObject.updateParams(textParams);
				viewPort.setImageBitmap(textObject.getBitmap());
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
		});
		EditText editText = (EditText) findViewById(R.id.editText1);
		// The text is set before the watcher is attached, for the same null-textObject reason, and
		// the cursor is moved to the end.
		if (textParams.text.length() > 0) {
			editText.setText(textParams.text);
			editText.setSelection(editText.getText().length());
		}
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence sequence, int start, int before,
					int count) {
				textParams.text = sequence.toString();
				textObject.updateParams(textParams);
				viewPort.setImageBitmap(textObject.getBitmap());
			}

			@Override
			public void beforeTextChanged(CharSequence sequence, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		// setup the preview
		if (textParams.text.length() <= 0) {
			textParams.text = getString(R.string.text_sample);
		}
		textObject = new TextObject(textParams, CreateTextActivity.this,
				MainActivity.dw.getFScale());
		// The object is locked and in preview mode, and it is redrawn before its bitmap is first
		// read; onDestroy switches preview mode off again.
		textObject.setLocked(true);
		textObject.setPreview(true);
        textObject.REDRAWUpdate();
		viewPort = (ImageView) findViewById(R.id.imageView2);
		viewPort.setImageBitmap(textObject.getBitmap());

		// set up confirm and undo buttons
		ImageButton okBtn = (ImageButton) findViewById(R.id.confirm_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("params", textParams);
				intent.putExtra("objid", objectID);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		ImageButton undoBtn = (ImageButton) findViewById(R.id.undo_btn);
		undoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The saved copy replaces textParams, and the listeners read the field on each event, so
		// later edits go to the restored object. The setText and setProgress calls below now fire
		// the attached listeners, which redraw again.
		textParams = savedInstanceState.getParcelable("text_param");
		textObject.updateParams(textParams);
		viewPort.setImageBitmap(textObject.getBitmap());

		ImageView colorBtn = (ImageView) findViewById(R.id.color_fake_btn);
		colorBtn.setBackgroundColor(textParams.textColor);
		ImageView borderColorBtn = (ImageView) findViewById(R.id.border_color_fake_btn);
		borderColorBtn.setBackgroundColor(textParams.borderColor);

		SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar1);
		seekBar.setProgress(textParams.borderWidth);
		EditText editText = (EditText) findViewById(R.id.editText1);
		if (textParams.text.length() > 0) {
			editText.setText(textParams.text);
			editText.setSelection(editText.getText().length());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This key is separate from the intent's "params" key, so a restored edit takes priority
		// over the parameters the activity was started with.
		outState.putParcelable("text_param", textParams);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		// A font dialog left open is dismissed so it does not outlive the activity's window.
		if (fontDialog != null) {
			fontDialog.dismiss();
			fontDialog = null;
		}
		textObject.setPreview(false);
		super.onDestroy();
	}
}
