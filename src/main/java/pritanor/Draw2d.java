/*
 * Renders a stack of drawable objects over a solid background color and passes touches to them
 * from the top of the stack down. Each added object gets two callbacks. One asks the user to
 * confirm deletion and then removes the object from the stack. The other moves the object to the
 * top and marks it selected in the shared DrawableManager singleton. Stack order is paint order,
 * so the last element is drawn over the others and is offered touches first.
 */
package pritanor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import interfaces.ITouchCallBack;

import java.util.Stack;

import tortevan.es.R;

public class Draw2d extends View{
	
	private Stack<BaseDrawable> objectStack;
	private int baseColor;
	private Context contex;
	

	public Draw2d(Context context) {
		super(context);
		objectStack = new Stack<BaseDrawable>();
		baseColor = Color.BLACK;
		contex = context;
	}
	
	/**
	 * Holds the ID that is waiting for confirmation between showing the dialog and the user's
	 * answer. A value of -1 means nothing is pending.
	 */
	private int idToDel = -1;
	
	public void AddObj(final BaseDrawable obj){

		
		obj.setCloseCallBack(new ITouchCallBack() {
			
			@Override
			public void onTouch(int ID) {
				idToDel = ID;
				
				// The dialog is not cancelable, so it closes only through Yes or No, and each of
				// those clears idToDel.
				new AlertDialog.Builder(contex).setIcon(R.drawable.publish2_btn)
				.setTitle(contex.getString(R.string.deleting_txt)).setMessage(contex.getString(R.string.q_deleting_txt))
				.setPositiveButton(contex.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						if(idToDel != -1){
							for (int i = 0; i < objectStack.size(); i++) {
								if(objectStack.get(i).getID() == idToDel){
									objectStack.remove(i);
									invalidate();
									idToDel = -1;
									break;
								}
							}
						}
					}
				}).setNegativeButton(contex.getString(android.R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						idToDel = -1;
					}
				}).setCancelable(false).show();
			
			}
		});
		
		obj.setSelectCallBack(new ITouchCallBack() {
			
			@Override
			public void onTouch(int ID) {
				// Scans from the top of the stack. Moving the match to the end puts it above every
				// other object in both drawing and touch order.
				for (int i = objectStack.size() - 1; i >= 0; i--) {
					if(objectStack.get(i).getID() == ID){
						BaseDrawable temp = objectStack.get(i);
						DrawableManager.getInstance().setSelectedID(ID);
						objectStack.remove(i);
						objectStack.push(temp);
					}
				}
				
			}
		});
		
		
		// The new object is marked selected before it is pushed, so it starts out both selected
		// and on top.
		DrawableManager.getInstance().setSelectedID(obj.getID());
		objectStack.push(obj);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(baseColor);
		
		for(BaseDrawable item : objectStack){
			item.Draw(canvas);
		}
	}
	

	public void Init(int width, int height){
		
	}
	
	public void Clear(){
		
	}
	
	public void setColor(int color){
		baseColor = color;
	}
	
	public boolean onTouch(MotionEvent event) {
		// Scans top-down so the frontmost object gets the event first, and the first object that
		// reports handling it stops the scan. The view is redrawn whether or not any object
		// handled the event.
		for (int i = objectStack.size() - 1; i >= 0; i--) {
			if(objectStack.get(i).onTouch(event, event.getX(), event.getY(), false)){
				invalidate();
				return true;
			}
		}
		invalidate();
		return false;
	}

}
