/*
 * Sticker drawable backed by a single bitmap. It takes its size from the bitmap and centers its
 * focus point and bounds rectangle on it. It draws the bitmap through the inherited matrix and
 * paint, and it can mirror itself horizontally.
 */
package pritanor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

public class DrawableObject extends BaseDrawable {
	
	private Bitmap bmp;
	
	public DrawableObject(Bitmap bitmap, Context context, float frScale) {
		super(context, DrawableType.STICKER, frScale);
		bmp = bitmap;
		height = bmp.getHeight();
		width = bmp.getWidth();
		focusX = width /2;
		focusY = height /2;
		
		// Bounds are the bitmap size times scale, centered on the focus point. For example, a
		// 200x100 bitmap at scale 1.5 gives half-sizes of 150 and 75, and the rectangle (-50, -25,
		// 250, 125).
		float w = ((float)width*(float)scale) / 2.0f;
		float h = ((float)height*(float)scale) / 2.0f;
		bundleRect.set(focusX - w, focusY - h, focusX + w, focusY + h);
		
	}
	
	public DrawableObject(int resId, Context context, float frScale) {
		super(context, DrawableType.STICKER, frScale);
		bmp = loadFromRes(resId, context);
		height = bmp.getHeight();
		width = bmp.getWidth();
		focusX = width /2;
		focusY = height /2;
		
		float w = ((float)width*(float)scale) / 2.0f;
		float h = ((float)height*(float)scale) / 2.0f;
		bundleRect.set(focusX - w, focusY - h, focusX + w, focusY + h);
		
	}

	@Override
	public void Draw(Canvas canvas) {

		// The bitmap is drawn first, so anything the base class draws lands on top of it.
		canvas.drawBitmap(bmp, mtrx, mainPaint);
		super.Draw(canvas);
	}

	@Override
	public void Recycle() {
		super.Recycle();
		// The bitmap is recycled here, so after this call the object can no longer be drawn.
		bmp.recycle();
	}
	
	@Override
	public boolean onTouch(MotionEvent event, float x, float y, boolean fromBtn) {
		return super.onTouch(event, x, y, fromBtn);
	}

	@Override
	public void flip() {
		Matrix matrix = new Matrix();
	    // A negative x scale mirrors the image left to right, and the bitmap keeps its width and
	    // height.
	    matrix.preScale(-1, 1);
	    Bitmap newBit = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
	    
	    bmp.recycle();
	    bmp = Bitmap.createBitmap(newBit);
	    newBit.recycle();

	}
	
}
