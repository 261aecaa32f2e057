/*
 * Runs the picture editor around one shared FrameCanvas held in the static dw. onCreate either
 * reuses that canvas across a recreation or builds a new one, attaches it, and wires the
 * UIController toolbox to it. On a fresh start it then initialises the canvas with the frame
 * passed in the intent, or opens the frame chooser. Toolbox ids arrive at onTouch(int), which
 * opens the colour picker, the frame chooser, or the zoom and rotate seek bar. Results of the
 * screens opened from here, from the canvas or from the toolbox come back through onActivityResult
 * and are turned into canvas changes. Save, share and publish all go through export.
 */
package layouts;

import DataHelpers.StickersHelper;
import DataHelpers.TumbsHelper;

import LanreRa.frameInfo;
import LanreRa.stickerInfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import core.Core;

import interfaces.ICommandDoneCallback;
import interfaces.IDrawableCreationCallBack;
import interfaces.IEffectCallBack;
import interfaces.ISaveCallBack;
import interfaces.ITouchCallBack;

import java.io.File;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

import pritanor.ActionButtonInfo;
import pritanor.BaseDrawable;
import pritanor.DrawableManager;
import pritanor.FrameCanvas;
import pritanor.TextObject;
import pritanor.TextParams;
import pritanor.UIController;

import tortevan.es.R;

import tools.GAnalyticsHelper;
import tools.SettingsHolder;

/**
 * The editor: hosts the FrameCanvas, the UIController toolbox and the save, share, publish and home
 * buttons, and receives the results of every screen the canvas and the toolbox open.
 */
public class MainActivity extends Activity implements ITouchCallBack, View.OnClickListener,
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Static so that CreateTextActivity can read the frame scale. It is kept across a recreation
     * (rotation) and dropped when the editor finishes.
     */
    public static FrameCanvas dw;
    /**
     * Handed to every canvas init, export and object load started from this activity.
     */
    private ProgressBar progressBar;
    /**
     * Hidden by ACT_NONE and shown by the zoom and rotate actions; seekMode says which of the two
     * it drives.
     */
    private SeekBar seekBar;
    /**
     * ACT_DRAWABLE_ZOOM while the seek bar zooms the selected object, ACT_DRAWABLE_ROTATE while it
     * rotates it.
     */
    private int seekMode;
    /**
     * The canvas this instance created or adopted. onDestroy compares it with dw, so an instance
     * only clears a canvas that is still its own.
     */
    private FrameCanvas canvas;

    /**
     * Translucent status must be cleared and system bar background drawing enabled for the bar
     * colours set below to take effect.
     */
    public void setStatusColor() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.status_color));
        window.setNavigationBarColor(getResources().getColor(R.color.status_color));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        setStatusColor();

        // Records an app view hit for this screen under the activity's class name.
        Tracker tracker = GAnalyticsHelper.getInstance(this).getTracker();
        tracker.setScreenName(this.getClass().getName());
        tracker.send(new HitBuilders.AppViewBuilder().build());

        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        seekBar = (SeekBar) findViewById(R.id.seekBar1);
        seekBar.setOnSeekBarChangeListener(this);
        // The four bottom buttons all go to onClick, which tells them apart by view id.
        for (int id : new int[]{R.id.home_btn, R.id.share_btn, R.id.publish_btn, R.id.save_btn})
            findViewById(id).setOnClickListener(this);

        // A new canvas is built on a first start, and also when a saved state comes back but the
        // static canvas is gone.
        boolean fresh = savedInstanceState == null || dw == null;
        if (fresh) {
            // a canvas left by another editor would share the static holes
            if (dw != null) dw.Clear();
            dw = new FrameCanvas(this);
        } else {
            // On a recreation the surviving canvas is still attached to the old activity's layout.
            // It must be detached before the addView below, and it is given this activity as its
            // context.
            if (dw.getParent() != null) ((ViewGroup) dw.getParent()).removeView(dw);
            dw.setContext(this);
        }
        canvas = dw;
        // FrameCanvas handles touches in onTouch(MotionEvent), not in onTouchEvent.
        dw.setOnTouchListener(this);
        ((RelativeLayout) findViewById(R.id.canvasCntr)).addView(dw, 0, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // The toolbox must exist before the canvas changes the selection.
        UIController.getInstance().init(this, findViewById(R.id.toolbox), dw);
        // Registers both the canvas and this activity as toolbox button listeners.
        UIController.getInstance().AddButtonListner(dw);
        UIController.getInstance().AddButtonListner(this);

        if (fresh) {
            // Only a fresh start reads the intent. Without a frame_info extra the frame chooser
            // opens, and its result arrives as NEWFRAME_ACTIVITY_RESULT.
            frameInfo fi = (frameInfo) getIntent().getSerializableExtra("frame_info");
            if (fi != null)
                dw.Init(progressBar, fi);
            else
                startActivityForResult(new Intent(this, FrameChooseLayout.class), FrameCanvas.NEWFRAME_ACTIVITY_RESULT);
        }
    }

    @Override
    protected void onDestroy() {
        // The callbacks registered in onCreate are dropped on every destroy; the onCreate of the
        // next instance registers them again.
        UIController.getInstance().clearCallBacks();
        // The shared canvas is cleared only when the editor really finishes, not on a rotation,
        // and only if dw is still this instance's canvas.
        if (isFinishing() && dw == canvas) {
            dw.Clear();
            dw = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        dw.onTouch(event);
        // The canvas needs the whole gesture, so the DOWN is always taken.
        return true;
    }

    /**
     * Toolbox actions that neither UIController nor FrameCanvas handles.
     */
    @Override
    public void onTouch(int id) {
        switch (id) {
            case ActionButtonInfo.ACT_NONE:
                seekBar.setVisibility(View.GONE);
                break;
            case ActionButtonInfo.ACT_CANVAS_SET_BACKGROUND: {
                // The picker starts from the canvas's current base colour and hides its alpha
                // slider; each colour change is applied to the canvas straight away.
                ColorPickerDialog d = new ColorPickerDialog(this, dw.getBaseColor());
                d.setAlphaSliderVisible(false);
                d.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        dw.SetBaseColor(color);
                    }
                });
                d.show();
            } break;
            case ActionButtonInfo.ACT_CANVAS_NEW_FRAME:
                startActivityForResult(new Intent(this, FrameChooseLayout.class), FrameCanvas.NEWFRAME_ACTIVITY_RESULT);
                break;
            case ActionButtonInfo.ACT_DRAWABLE_ZOOM:
            case ActionButtonInfo.ACT_DRAWABLE_ROTATE: {
                BaseDrawable obj = UIController.getInstance().getObject();
                // With nothing selected the action does nothing, and the seek bar keeps its
                // previous state.
                if (obj == null) break;
                seekMode = id;
                if (id == ActionButtonInfo.ACT_DRAWABLE_ZOOM) {
                    // 0.2 .. 10, the same limits as the pinch gesture
                    seekBar.setMax(98);
                    // Scale maps to progress in steps of 0.1. For example, scale 1.0 gives
                    // round(0.8 * 10) = 8, and progress 98 maps back to 0.2 + 9.8 = 10.
                    seekBar.setProgress(Math.round((obj.getScale() - 0.2f) * 10));
                } else {
                    seekBar.setMax(360);
                    // The angle is shifted by 180 and folded into 0..359, so progress minus 180
                    // gives it back. Rotation 0 gives 540 % 360 = 180, and rotation -90 gives 450
                    // % 360 = 90. Rotation 270 also gives 90, the same angle as -90.
                    seekBar.setProgress(Math.round(((obj.getRotation() % 360) + 540) % 360));
                }
                seekBar.setVisibility(View.VISIBLE);
            } break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        BaseDrawable obj = UIController.getInstance().getObject();
        // The setProgress calls in onTouch(int) arrive with fromUser false and are ignored, so
        // opening the bar never changes the object. Once nothing is selected, the bar has no
        // effect.
        if (!fromUser || obj == null) return;
        // Uses the mode set by the last zoom or rotate action; rotation is applied in the range
        // -180 to 180.
        if (seekMode == ActionButtonInfo.ACT_DRAWABLE_ZOOM)
            obj.setScale(0.2f + progress / 10f);
        else
            obj.setRotation(progress - 180);
        dw.invalidate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {}

    @Override
    public void onStopTrackingTouch(SeekBar bar) {}

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.home_btn) {
            finish();
        } else if (id == R.id.save_btn) {
            export(false, new ISaveCallBack() {
                @Override
                public void onSave(String path) {
                    // A null path means the save failed.
                    Toast.makeText(MainActivity.this, path != null ? R.string.picture_saved_txt
                            : R.string.picture_not_saved_txt, Toast.LENGTH_SHORT).show();
                }
            });
        } else if (id == R.id.share_btn) {
            export(true, new ISaveCallBack() {
                @Override
                public void onSave(String path) {
                    String authority = SettingsHolder.getInstance(MainActivity.this).getString("provider", "");
                    // Without a saved file or a configured FileProvider authority, the share does
                    // nothing.
                    if (path == null || authority.length() == 0) return;
                    Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType("image/jpeg");
                    send.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(MainActivity.this, authority, new File(path)));
                    // The receiving app gets read access to the content uri only through this
                    // grant.
                    send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(send, getString(R.string.share_title)));
                }
            });
        } else if (id == R.id.publish_btn) {
            // The session is opened first. Only once it reports done is the picture exported to
            // the temporary folder and uploaded.
            Core.getInstance().setContext(this);
            Core.getInstance().openSession(new ICommandDoneCallback() {
                @Override
                public void onCommandDone() {
                    export(true, new ISaveCallBack() {
                        @Override
                        public void onSave(String path) {
                            if (path != null) Core.getInstance().uploadPicture(MainActivity.this, path, null);
                        }
                    });
                }
            });
        }
    }

    /**
     * Renders the picture without the selection handles and the "+" marks, then writes it: to the
     * device's Pictures when temp is false, to <external cache>/Temp otherwise.
     */
    private void export(boolean temp, final ISaveCallBack callBack) {
        // Every exit path must restore the selection saved here, including the early return and
        // the save callback.
        dw.saveSelection();
        if (dw.getBitmap() == null) {
            // no frame loaded yet
            dw.restoreSelection();
            return;
        }
        // getBitmap only asks for a redraw; the render target is refreshed now, before the save
        // thread reads it.
        dw.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        dw.export(progressBar, temp, new ISaveCallBack() {
            @Override
            public void onSave(String path) {
                // Restoring comes before the caller's callback, so the handles come back whatever
                // the outcome, a null path included.
                dw.restoreSelection();
                callBack.onSave(path);
            }
        }, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // By operator precedence this reads dw == null || (not OK and not effect and not bokeh).
        // Effect and bokeh results are therefore handled even when cancelled, and every other
        // request only with RESULT_OK.
        if (dw == null || resultCode != RESULT_OK && requestCode != UIController.ACTIVITY_EFFECT
                && requestCode != UIController.ACTIVITY_BOKEH)
            return;
        switch (requestCode) {
            case FrameCanvas.GALLERY_ACTIVITY_RESULT:
                if (data != null && data.getData() != null) {
                    final Uri uri = data.getData();
                    loadPhoto(uri);
                    // the menu offers the last picked photos again
                    DrawableManager.getInstance().loadBitmap(this, null, uri, 128, new IEffectCallBack() {
                        @Override
                        public void onApply(Bitmap result) {
                            if (result != null) TumbsHelper.getInstance().addThumbinal(uri, result);
                        }
                    });
                }
                break;
            case FrameCanvas.CAMERA_ACTIVITY_RESULT:
                // The intent data is not used here; the photo is read from the fixed file
                // <external cache>/Temp/tmpPhoto.jpg.
                loadPhoto(Uri.fromFile(new File(getExternalCacheDir() + File.separator + "Temp" + File.separator + "tmpPhoto.jpg")));
                break;
            case FrameCanvas.NEWFRAME_ACTIVITY_RESULT:
                if (data != null && data.getSerializableExtra("frame_info") != null)
                    dw.Init(progressBar, (frameInfo) data.getSerializableExtra("frame_info"));
                break;
            case UIController.ACTIVITY_CREATETEXT: {
                // A missing intent or missing params ends the case with nothing changed.
                TextParams params = data == null ? null : (TextParams) data.getParcelableExtra("params");
                if (params == null) break;
                // objid defaults to -1. When the object it finds is a TextObject, that object is
                // edited in place and rebuilt; otherwise a new TextObject is added at the frame's
                // scale.
                BaseDrawable old = DrawableManager.getInstance().getObject(data.getIntExtra("objid", -1));
                if (old instanceof TextObject) {
                    ((TextObject) old).updateParams(params);
                    old.Update();
                    dw.invalidate();
                } else
                    dw.AddObj(new TextObject(params, this, dw.getFScale()));
            } break;
            case UIController.ACTIVITY_ADDSTICKER: {
                // type and num default to -1. A sticker record is created only when one is found;
                // creation runs asynchronously, and the new object is added to the canvas when
                // ready.
                stickerInfo si = data == null ? null : StickersHelper.getInstance(this)
                        .getSticker(data.getIntExtra("type", -1), data.getIntExtra("num", -1));
                if (si != null)
                    DrawableManager.getInstance().createSticker(this, progressBar, si, new IDrawableCreationCallBack() {
                        @Override
                        public void onCreate(BaseDrawable obj) {
                            dw.AddObj(obj);
                        }
                    }, dw.getFScale());
            } break;
            case UIController.ACTIVITY_EFFECT:
            case UIController.ACTIVITY_BOKEH:
                // both change the photo or its hole in place
                dw.invalidate();
                break;
        }
    }

    private void loadPhoto(Uri uri) {
        // The photo is loaded at the size the canvas asks for and at its frame scale; addPhoto
        // receives the object once loading finishes.
        DrawableManager.getInstance().loadPhotoObj(this, progressBar, uri, dw.calcSizeForPhoto(), new IDrawableCreationCallBack() {
            @Override
            public void onCreate(BaseDrawable obj) {
                dw.addPhoto(obj);
            }
        }, dw.getFScale());
    }
}
