/*
 * Process-wide singleton that builds the editing toolbar and routes its button taps.
 * prepareButtons maps the selected drawable's objType to a ButtonState. getBtns turns that state
 * into a list of ActionButtonInfo, and fillButtons inflates the list into the toolbox view: a
 * paged ViewPager in portrait, a ScrollView in landscape. init must run first, because fillButtons
 * and onClick depend on the stored Context, inflater and toolbox. onClick passes each tapped
 * action id to every registered ITouchCallBack. For the add text, add sticker, edit, effect and
 * bokeh actions it also casts the Context to MainActivity and starts a sub-activity for a result.
 */
package pritanor;

import Adapters.TabPagerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import interfaces.ITouchCallBack;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import layouts.BokehActivity;
import layouts.CreateTextActivity;
import layouts.EffectsActivity;
import layouts.MainActivity;
import layouts.StickerActivity;

import tortevan.es.R;

/**
 * Every generated button uses this one instance as its click listener, and the action is read back
 * from the button's tag.
 */
public class UIController  implements View.OnClickListener {

	/**
	 * Each constant names one toolbar button set built by getBtns. NONE_BTNS is the starting state
	 * and gets no buttons. prepareButtons only ever picks a non-NONE state, so its first call
	 * always rebuilds the toolbar.
	 */
	public enum ButtonState {
		NONE_BTNS,
		FRAME_BTNS,
		PHOTO_BTNS,
		LOCKED_PHOTO_BTNS,
		TEXT_BTNS,
		LOCKED_TEXT_BTNS,
		STICKER_BTNS,
		LOCKED_STICKER_BTNS,
		PREV_BTNS,
		PREV_SAVED,
		PREV_PUBL,
		PREV_STORE_PUBL;
	}
	
	//use in start activity for result
	public static final int ACTIVITY_CREATETEXT = 2001;
	/**
	 * Request codes handed to startActivityForResult, so a returned result can be matched to the
	 * sub-activity that produced it.
	 */
	public static final int ACTIVITY_EFFECT = 2002;
	public static final int ACTIVITY_ADDSTICKER = 2003;
	public static final int ACTIVITY_STORE = 2004;
	public static final int ACTIVITY_BOKEH = 2005;
	
	
	/**
	 * A HashSet, so registering the same listener twice keeps one entry and notification order is
	 * unspecified. Because the owner is a singleton, entries persist until clearCallBacks is
	 * called.
	 */
	private HashSet<ITouchCallBack> callBacks = new HashSet<ITouchCallBack>();

	private Context contex;
	private LayoutInflater inflator;
	private View toolBox;
	/**
	 * The drawable last passed to prepareButtons. Null means nothing is selected, which selects
	 * the frame buttons.
	 */
	private BaseDrawable curObject;
	/**
	 * Recomputed on every init and decides between the paged layout and the scroller.
	 */
	private boolean isPortrait = true;
	
	/**
	 * The current button set, kept between init calls so a newly supplied toolbox can be refilled
	 * without recomputing the state.
	 */
	ArrayList<ActionButtonInfo> buttons = new ArrayList<ActionButtonInfo>();
	private ButtonState curBtnState = ButtonState.NONE_BTNS; 
	
	/**
	 * The JVM creates the instance once, when getInstance first touches this holder class.
	 */
	private static class SingletonHolder {
		private static final UIController instance =  new UIController(); 
	}
	
	public static UIController getInstance(){
		return SingletonHolder.instance;
	}
	
	/**
	 * Fields stay unset until init supplies a Context and toolbox.
	 */
	private UIController() {	}
	
	/**
	 * Discards whatever the toolbox showed and rebuilds it from the list, so every call replays
	 * the button animations.
	 */
	private void fillButtons(ArrayList<ActionButtonInfo> buttons) {

		((RelativeLayout)toolBox).removeAllViews();
		
		//initialize buttons sets
		final float scale = contex.getResources().getDisplayMetrics().density;
		// Converts dp to pixels, with +0.5 rounding to the nearest pixel. At density 2.0: 70*2+0.5
		// = 140.5, giving 140 px wide, and 2*2+0.5 = 4.5, giving a 4 px margin.
		int btnWi = (int) (70*scale + 0.5f);
		int btnMarg= (int) (2*scale + 0.5f);

		// One params object is shared by every button in both layouts.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(btnWi, LinearLayout.LayoutParams.WRAP_CONTENT );
		params.leftMargin = btnMarg;
		params.topMargin = btnMarg;
		params.rightMargin = btnMarg;
		params.bottomMargin = btnMarg;
		
		if(isPortrait){
			//init pages
			List<View> pages= new ArrayList<View>();
			//create one page
			RelativeLayout curPage = new RelativeLayout(contex);
			RelativeLayout.LayoutParams pageParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			curPage.setLayoutParams(pageParams);
			

			// The inner LinearLayout is centred in its page, so a page that holds fewer buttons
			// sits in the middle.
			LinearLayout pageContaner = new LinearLayout(contex);
			
			RelativeLayout.LayoutParams pageCpntanerPar = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			pageCpntanerPar.addRule(RelativeLayout.CENTER_IN_PARENT);
			pageContaner.setLayoutParams(pageCpntanerPar);
			curPage.addView(pageContaner);
			
			//how much buttons can fit
			int buttonsCpunt = 1;
			// Uses the full screen width, not the toolbox width.
			int itWi = contex.getResources().getDisplayMetrics().widthPixels;
			// Adds a button while one more slot of width plus two margins still fits strictly
			// inside the width, starting from 1 so every page holds at least one. With a 148 px
			// slot and 1080 px: 148*7 = 1036 passes and 148*8 = 1184 fails, giving 7 per page.
			while((btnWi + btnMarg*2)*(buttonsCpunt+1)<itWi){
				++buttonsCpunt;
			}
			
			//fill all buttons in pages
			for (int i = 0; i < buttons.size(); i++) {
				
				//if page is full, add it to list and create new
				if(i%buttonsCpunt==0 && i>0){
					// Closes the full page and opens a fresh one. With 7 per page, PHOTO_BTNS' 10
					// buttons split as 7 and 3, the new page starting at i = 7.
					pages.add(curPage);
					curPage = new RelativeLayout(contex);
					curPage.setLayoutParams(pageParams);
					pageContaner = new LinearLayout(contex);
					pageContaner.setLayoutParams(pageCpntanerPar);
					curPage.addView(pageContaner);
				}

				// Inflated with a null root, so the layout params from the XML are dropped; the
				// next line supplies them.
				Button curButton = (Button) inflator.inflate(R.layout.tool_button, null);
				curButton.setLayoutParams(params);
				// The action's icon goes in the background, while the same fixed drawable sits
				// above the text on every button.
				curButton.setBackgroundResource(buttons.get(i).icon_id);
				Drawable logo = contex.getResources().getDrawable(R.drawable.ui_empti_btn);
				curButton.setCompoundDrawablesWithIntrinsicBounds(null, logo, null, null);
				curButton.setText(contex.getText(buttons.get(i).text_id));
				// onClick casts this tag back to Integer, so it must stay an Integer action id.
				curButton.setTag(Integer.valueOf(buttons.get(i).action_id));
				curButton.setOnClickListener(this);

				// Slides the button up from 100 px below to its place over 200 ms; fillAfter keeps
				// it at the end position.
				Animation anim = new TranslateAnimation(0, 0, 100.0f, 0);
				anim.setDuration(200);
				anim.setFillAfter(true);
				curButton.setAnimation(anim);
				pageContaner.addView(curButton);
			}
			
			//add last page
			pages.add(curPage);
			
			//init pager
			TabPagerAdapter pagerAdapter = new TabPagerAdapter(pages);
			// A fresh pager layout is inflated on each rebuild, and the indicator below is bound
			// to this pager.
			RelativeLayout pagerView= (RelativeLayout) inflator.inflate(R.layout.tool_pager, null);
			ViewPager viewPager = (ViewPager)pagerView.findViewById(R.id.pager);
			viewPager.setAdapter(pagerAdapter);
			viewPager.setCurrentItem(0);
			
			//init pager indicator
			CirclePageIndicator titleIndicator = (CirclePageIndicator)pagerView.findViewById(R.id.indicator);
			titleIndicator.setViewPager(viewPager);
			titleIndicator.setCurrentItem(0);
			
			((RelativeLayout) toolBox).addView(pagerView);
			
		}else{
			//if land put buttons in a scroller
			ScrollView scrollView = (ScrollView) inflator.inflate(R.layout.tool_scroller, null);
			LinearLayout container = (LinearLayout)scrollView.findViewById(R.id.btn_container);
			//fill all buttons in the scroller
			for (int i = 0; i < buttons.size(); i++) {
				Button curButton = (Button) inflator.inflate(R.layout.tool_button, null);
				curButton.setLayoutParams(params);
				curButton.setBackgroundResource(buttons.get(i).icon_id);
				Drawable logo = contex.getResources().getDrawable(R.drawable.ui_empti_btn);
				curButton.setCompoundDrawablesWithIntrinsicBounds(null, logo, null, null);
				curButton.setText(contex.getText(buttons.get(i).text_id));
				curButton.setTag(Integer.valueOf(buttons.get(i).action_id));
				curButton.setOnClickListener(this);
				
				Animation anim = new TranslateAnimation(0, 0, 100.0f, 0);
				anim.setDuration(200);
				anim.setFillAfter(true);
				curButton.setAnimation(anim);
				container.addView(curButton);
			}
			
			((RelativeLayout) toolBox).addView(scrollView);
		}
	}

	
	public void init(Context context, View view, View frame){
		
		contex = context;
		toolBox = view;
		
		// Only exact portrait counts; any other orientation value takes the scroller branch.
		isPortrait = contex.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		
		inflator = LayoutInflater.from(contex);
		
		// On the first init the list is empty, so the frame set is built through prepareButtons.
		// Later inits, for example with a new toolbox, refill the kept list and leave curBtnState
		// unchanged.
		if(buttons.isEmpty()){
			prepareButtons(null,null);
		}else{
			fillButtons(buttons);
		}
	}
	
	/**
	 * Same as the two-argument form without registering a listener.
	 */
	public void prepareButtons(BaseDrawable obj){
		prepareButtons(obj, null);
	}
	

	/**
	 * Replaces the list's contents. NONE_BTNS falls to default and leaves it empty. The
	 * object-specific sets list their own actions first, then the shared frame, text and sticker
	 * buttons.
	 */
	private void getBtns(final ButtonState bs){

		buttons.clear();
		
		switch (bs) {
		case FRAME_BTNS:{
			buttons.add(new ActionButtonInfo(R.string.frame_txt,  R.drawable.ui_frame, ActionButtonInfo.ACT_CANVAS_NEW_FRAME));
			buttons.add(new ActionButtonInfo(R.string.text_txt,   R.drawable.ui_text,  ActionButtonInfo.ACT_CANVAS_ADD_TEXT));
			buttons.add(new ActionButtonInfo(R.string.sticker_txt,R.drawable.ui_sticker, ActionButtonInfo.ACT_CANVAS_ADD_STICKER));
			buttons.add(new ActionButtonInfo(R.string.color_txt,  R.drawable.ui_color, ActionButtonInfo.ACT_CANVAS_SET_BACKGROUND));
		} break;
			
		case PHOTO_BTNS:{
			buttons.add(new ActionButtonInfo(R.string.effect_txt,  R.drawable.ui_effects, ActionButtonInfo.ACT_PHOTO_EFFECT));
			buttons.add(new ActionButtonInfo(R.string.bokeh_txt,  R.drawable.ui_bokeh, ActionButtonInfo.ACT_PHOTO_BOKEH));
			buttons.add(new ActionButtonInfo(R.string.flip_txt,    R.drawable.ui_flip, ActionButtonInfo.ACT_PHOTO_FLIP));
			buttons.add(new ActionButtonInfo(R.string.zoom_txt,    R.drawable.ui_zoom, ActionButtonInfo.ACT_DRAWABLE_ZOOM));
			buttons.add(new ActionButtonInfo(R.string.rotate_txt,  R.drawable.ui_rotate, ActionButtonInfo.ACT_DRAWABLE_ROTATE));
			buttons.add(new ActionButtonInfo(R.string.lock_txt,    R.drawable.ui_lock, ActionButtonInfo.ACT_PHOTO_LOCK));
			buttons.add(new ActionButtonInfo(R.string.delete_txt,    R.drawable.ui_delete, ActionButtonInfo.ACT_PHOTO_DELETE));
			
			buttons.add(new ActionButtonInfo(R.string.frame_txt,  R.drawable.ui_frame, ActionButtonInfo.ACT_CANVAS_NEW_FRAME));
			buttons.add(new ActionButtonInfo(R.string.text_txt,   R.drawable.ui_text,  ActionButtonInfo.ACT_CANVAS_ADD_TEXT));
			buttons.add(new ActionButtonInfo(R.string.sticker_txt,R.drawable.ui_sticker, ActionButtonInfo.ACT_CANVAS_ADD_STICKER));
		} break;
		
		// Each locked state offers only its unlock action.
		case LOCKED_PHOTO_BTNS:{
			buttons.add(new ActionButtonInfo(R.string.unlock_txt,  R.drawable.ui_unlock, ActionButtonInfo.ACT_LOCKED_PHOTO_UNLOCK));
		} break;
		
		case TEXT_BTNS:{
			buttons.add(new ActionButtonInfo(R.string.edit_txt,    R.drawable.ui_edit, ActionButtonInfo.ACT_TEXT_EDIT));
			buttons.add(new ActionButtonInfo(R.string.zoom_txt,    R.drawable.ui_zoom, ActionButtonInfo.ACT_DRAWABLE_ZOOM));
			buttons.add(new ActionButtonInfo(R.string.rotate_txt,  R.drawable.ui_rotate, ActionButtonInfo.ACT_DRAWABLE_ROTATE));
			buttons.add(new ActionButtonInfo(R.string.lock_txt,    R.drawable.ui_lock, ActionButtonInfo.ACT_TEXT_LOCK));
			buttons.add(new ActionButtonInfo(R.string.delete_txt,    R.drawable.ui_delete, ActionButtonInfo.ACT_TEXT_DELETE));
		
			buttons.add(new ActionButtonInfo(R.string.frame_txt,  R.drawable.ui_frame, ActionButtonInfo.ACT_CANVAS_NEW_FRAME));
			buttons.add(new ActionButtonInfo(R.string.text_txt,   R.drawable.ui_text,  ActionButtonInfo.ACT_CANVAS_ADD_TEXT));
			buttons.add(new ActionButtonInfo(R.string.sticker_txt,R.drawable.ui_sticker, ActionButtonInfo.ACT_CANVAS_ADD_STICKER));
		} break;
		
		case LOCKED_TEXT_BTNS:{
			buttons.add(new ActionButtonInfo(R.string.unlock_txt,  R.drawable.ui_unlock, ActionButtonInfo.ACT_LOCKED_TEXT_UNLOCK));
		} break;
		
		case STICKER_BTNS:{
			buttons.add(new ActionButtonInfo(R.string.flip_txt, R.drawable.ui_flip, ActionButtonInfo.ACT_STICKER_FLIP));
			buttons.add(new ActionButtonInfo(R.string.zoom_txt,  R.drawable.ui_zoom, ActionButtonInfo.ACT_DRAWABLE_ZOOM));
			buttons.add(new ActionButtonInfo(R.string.rotate_txt,  R.drawable.ui_rotate, ActionButtonInfo.ACT_DRAWABLE_ROTATE));
			buttons.add(new ActionButtonInfo(R.string.lock_txt,  R.drawable.ui_lock, ActionButtonInfo.ACT_STICKER_LOCK));
			buttons.add(new ActionButtonInfo(R.string.delete_txt,  R.drawable.ui_delete, ActionButtonInfo.ACT_STICKER_DELETE));
		
			buttons.add(new ActionButtonInfo(R.string.frame_txt,  R.drawable.ui_frame, ActionButtonInfo.ACT_CANVAS_NEW_FRAME));
			buttons.add(new ActionButtonInfo(R.string.text_txt,   R.drawable.ui_text,  ActionButtonInfo.ACT_CANVAS_ADD_TEXT));
			buttons.add(new ActionButtonInfo(R.string.sticker_txt,R.drawable.ui_sticker, ActionButtonInfo.ACT_CANVAS_ADD_STICKER));
		} break;
		
		case LOCKED_STICKER_BTNS:{
			buttons.add(new ActionButtonInfo(R.string.unlock_txt,  R.drawable.ui_unlock, ActionButtonInfo.ACT_LOCKED_STICKER_UNLOCK));
		} break;
		
		// The preview sets differ only in what they drop: PREV_SAVED has no save, PREV_PUBL has no
		// publish, and PREV_STORE_PUBL keeps only home and share.
		case PREV_BTNS:{
			buttons.add(new ActionButtonInfo( R.string.home_txt,  R.drawable.ui_home, ActionButtonInfo.ACT_IMAGE_HOME));
			buttons.add(new ActionButtonInfo( R.string.share_txt, R.drawable.ui_share, ActionButtonInfo.ACT_IMAGE_SHARE));
			buttons.add(new ActionButtonInfo( R.string.publish_txt,   R.drawable.ui_publish, ActionButtonInfo.ACT_IMAGE_PUBLISH));
			buttons.add(new ActionButtonInfo( R.string.save_txt,   R.drawable.ui_save, ActionButtonInfo.ACT_IMAGE_SAVE));
		} break;
		
		case PREV_SAVED: {
			buttons.add(new ActionButtonInfo( R.string.home_txt,  R.drawable.ui_home, ActionButtonInfo.ACT_IMAGE_HOME));
			buttons.add(new ActionButtonInfo( R.string.share_txt, R.drawable.ui_share, ActionButtonInfo.ACT_IMAGE_SHARE));
			buttons.add(new ActionButtonInfo( R.string.publish_txt,   R.drawable.ui_publish, ActionButtonInfo.ACT_IMAGE_PUBLISH));
		} break;
		
		case PREV_PUBL: {
			buttons.add(new ActionButtonInfo( R.string.home_txt,  R.drawable.ui_home, ActionButtonInfo.ACT_IMAGE_HOME));
			buttons.add(new ActionButtonInfo( R.string.share_txt, R.drawable.ui_share, ActionButtonInfo.ACT_IMAGE_SHARE));
			buttons.add(new ActionButtonInfo( R.string.save_txt,   R.drawable.ui_save, ActionButtonInfo.ACT_IMAGE_SAVE));
		} break;
			
		case PREV_STORE_PUBL: {
			buttons.add(new ActionButtonInfo( R.string.home_txt,  R.drawable.ui_home, ActionButtonInfo.ACT_IMAGE_HOME));
			buttons.add(new ActionButtonInfo( R.string.share_txt, R.drawable.ui_share, ActionButtonInfo.ACT_IMAGE_SHARE));
		} break;
			
		default:
			break;
		}
	}
	
	/**
	 * Both arguments may be null. A null obj selects the frame buttons, and a null listener is
	 * simply not registered.
	 */
	public void prepareButtons(BaseDrawable obj, ITouchCallBack listner){
		//if the selected object changed
		if(obj!=curObject){
			for (ITouchCallBack cb : callBacks) {
				cb.onTouch(ActionButtonInfo.ACT_NONE);
			}
		}
		
		//check object type and select corect buttons
		ButtonState bs;
		if(obj==null){
			bs = ButtonState.FRAME_BTNS;
		}else{
			// Any objType not listed falls back to the frame buttons, as a null object does.
			switch (obj.objType) {
			case FRAME_PIC:
				bs = ButtonState.PHOTO_BTNS;
				 break;
			case FRAME_PIC_LOCK:
				bs = ButtonState.LOCKED_PHOTO_BTNS;
				break;
			case STICKER:
				bs = ButtonState.STICKER_BTNS;
				break;
			case STICKER_LOCK:
				bs = ButtonState.LOCKED_STICKER_BTNS;
				break;
			case TEXT:
				bs = ButtonState.TEXT_BTNS;
				break;
			case TEXT_LOCK:
				bs = ButtonState.LOCKED_TEXT_BTNS;
				break;
			default:
				bs = ButtonState.FRAME_BTNS;
				break;
			}
		}
		
		// Updated even when the button set stays the same, so switching from one photo to another
		// keeps the toolbar but later taps act on the new object.
		curObject = obj;
		
		if(listner!=null){
			callBacks.add(listner);
		}
		
		//if bs not same, reinitialize buttons
		if(bs!=curBtnState){
			getBtns(bs);
			fillButtons(buttons);
			curBtnState = bs;
		}
	}
	
	/**
	 * Registers without changing the selection or the buttons; null is ignored.
	 */
	public void AddButtonListner(ITouchCallBack listner){
		if(listner!=null){
			callBacks.add(listner);
		}
	}
	
	public void clearCallBacks(){
		callBacks.clear();
	}
	
	@Override
	public void onClick(View view) {
		
		//notify all callbacks, then pass the pressed action
		for (ITouchCallBack cb : callBacks) {
			// Each callback receives ACT_NONE and then the tapped action in turn, rather than all
			// callbacks receiving ACT_NONE first.
			cb.onTouch(ActionButtonInfo.ACT_NONE);
			cb.onTouch((Integer)view.getTag());
		}
		
		// Unboxes the tag set in fillButtons; a button without an Integer tag would fail here.
		int id = (Integer)view.getTag();
		switch (id) {
		case ActionButtonInfo.ACT_CANVAS_ADD_TEXT:{
			Intent intent = new Intent(contex, CreateTextActivity.class);
			((MainActivity)contex).startActivityForResult(intent, ACTIVITY_CREATETEXT);
		}break;
		
		case ActionButtonInfo.ACT_CANVAS_ADD_STICKER:{
			Intent intent = new Intent(contex, StickerActivity.class);
			((MainActivity)contex).startActivityForResult(intent, ACTIVITY_ADDSTICKER);
		} break;
		
		// This expects the current object to be a TextObject. The edit button is only added in
		// TEXT_BTNS, which is chosen for a TEXT object.
		case ActionButtonInfo.ACT_TEXT_EDIT:{
			Intent intent = new Intent(contex, CreateTextActivity.class);
			// The selected text's params and id travel as the extras "params" and "objid".
			intent.putExtra("params", ((TextObject)curObject).getParams());
			intent.putExtra("objid", curObject.getID());
			((MainActivity)contex).startActivityForResult(intent, ACTIVITY_CREATETEXT);
		} break;
			
		// The effects button is only listed in PHOTO_BTNS, so a curObject is selected when this runs.
		case ActionButtonInfo.ACT_PHOTO_EFFECT:{
			Intent intent = new Intent(contex, EffectsActivity.class);
			// The selected drawable's id is passed under the key "DRID".
			intent.putExtra("DRID", curObject.getID());
			((MainActivity)contex).startActivityForResult(intent, ACTIVITY_EFFECT);
		} break;
		case ActionButtonInfo.ACT_PHOTO_BOKEH:{
			Intent intent = new Intent(contex,BokehActivity.class);
			// The id comes from FrameCanvas.selectedWhole, not from curObject, and is sent under
			// the key "id".
			intent.putExtra("id", FrameCanvas.selectedWhole.ID);
			((MainActivity)contex).startActivityForResult(intent, ACTIVITY_BOKEH);
		}break;
			
		// Flip, zoom, rotate, lock, unlock, delete and the preview actions reach only the
		// callbacks above.
		default:
			break;
		}
	}

	/**
	 * Returns the drawable last passed to prepareButtons, or null when nothing is selected.
	 */
	public BaseDrawable getObject() {
		return curObject;
	}

	
}
