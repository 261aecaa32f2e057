/*
 * Renders a string into its own bitmap, with a fill paint and an optional stroke outline, both in
 * the font FontHelper returns for the font index. Pinch scaling is turned into a real font size:
 * when a touch ends, or on REDRAWUpdate, fontSize is multiplied by the accumulated scale and
 * capped at 400. RefreshBitmap then re-renders the text and resets scale to 1, so the text is
 * redrawn sharp instead of stretched. Preview mode instead fixes both paints at size 300. The
 * border width grows in step with the font size, measured against the starting size of 70.
 */
package pritanor;

import DataHelpers.FontHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

public class TextObject extends BaseDrawable{

    private Bitmap bmp;

    private TextParams params;
    /**
     * Reference size for the outline: stroke width = borderWidth * fontSize / 70. For example,
     * borderWidth 4 at font size 140 gives a stroke of 8.
     */
    private static float startFSize = 70.0f;
    private String text;
    private float fontSize;
    private Paint textPaint = new Paint();
    private Paint borderPaint = new Paint();
    /**
     * When true, the text is drawn at a fixed size 300 and gestures do not change fontSize.
     */
    private boolean isPreview;

    public TextObject(TextParams params,String text,Context context,float maxSize)
    {
        super(context, DrawableType.TEXT, maxSize);
        fontSize= startFSize;
        isPreview = false;

        this.params = params;
        this.text = text;
        textPaint.setTextSize(fontSize);
        textPaint.setAntiAlias(true);
        textPaint.setColor(params.textColor);

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(FontHelper.getInstance(context).getFont(params.font));

        borderPaint.setTextSize(fontSize);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(params.borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(params.borderWidth);
        borderPaint.setTypeface(FontHelper.getInstance(context).getFont(params.font));

        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);

        // This first size only centers the focus. RefreshBitmap recomputes width and height,
        // including the border, at the end of the constructor.
        height = (int)(textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent + textPaint.getFontMetrics().leading);
        width = (int)(textPaint.measureText(text));
        focusX = width/2;
        focusY = height/2;
        float rectWidth = width*scale/2;
        float rectHeight = height*scale/2;
        bundleRect.set(focusX-rectWidth,focusY-rectHeight,focusX+rectWidth,focusY+rectHeight);
        RefreshBitmap();
        Update();
    }

    public TextObject(TextParams params,Context context,float maxSize)
    {
        this(params, params.text, context, maxSize);
    }

    public TextObject(String text,Context context,float maxSize)
    {
        this(new TextParams(),text,context, maxSize);
    }


    /**
     * Changes colors, font and text but keeps the current text size. The stroke width is scaled
     * for preview or normal mode as in onTouch.
     */
    public void updateParams(TextParams params)
    {
        this.params = params;
        textPaint.setColor(this.params.textColor);
        textPaint.setTypeface(FontHelper.getInstance(contex).getFont(this.params.font));
        text = this.params.text;

        borderPaint.setColor(this.params.borderColor);
        if(isPreview)
            borderPaint.setStrokeWidth(this.params.borderWidth*300.0f/startFSize);
        else
            borderPaint.setStrokeWidth(this.params.borderWidth*fontSize/startFSize);
        borderPaint.setTypeface(FontHelper.getInstance(contex).getFont(this.params.font));

        RefreshBitmap();
    }

    @Override
    public boolean onTouch(MotionEvent me,float x,float y,boolean isMirror) {

        if(me.getAction() == MotionEvent.ACTION_UP || me.getAction() == MotionEvent.ACTION_CANCEL)
        {
            if(isPreview)
            {
                textPaint.setTextSize(300);
                borderPaint.setTextSize(300);
                borderPaint.setStrokeWidth(this.params.borderWidth*300.0f/startFSize);
            }
            else
            {
                // For example, 70 after a 1.5x pinch becomes 105. Sizes above 400 are clamped, and
                // no lower bound is applied.
                fontSize *= scale;

                if(fontSize>400)
                    fontSize = 400;

                textPaint.setTextSize(fontSize);
                borderPaint.setTextSize(fontSize);
                borderPaint.setStrokeWidth(this.params.borderWidth*fontSize/startFSize);
            }
            // Re-renders and resets scale to 1 before the base class handles the event.
            RefreshBitmap();
        }
        return super.onTouch(me,x,y,isMirror);
    }

    @Override
    public void Recycle() {
        super.Recycle();
        bmp.recycle();
    }

    @Override
    public void Draw(Canvas dstCanvas) {
        dstCanvas.drawBitmap(bmp,mtrx,mainPaint);
        super.Draw(dstCanvas);
    }

    /**
     * Applies pending scale exactly as a touch end does, then lets the base class update.
     */
    public void REDRAWUpdate()
    {
        if(isPreview)
        {
            textPaint.setTextSize(300);
            borderPaint.setTextSize(300);
            borderPaint.setStrokeWidth(this.params.borderWidth*300.0f/startFSize);
        }
        else
        {
            fontSize *= scale;

            if(fontSize>400)
                fontSize = 400;

            textPaint.setTextSize(fontSize);
            borderPaint.setTextSize(fontSize);
            borderPaint.setStrokeWidth(this.params.borderWidth*fontSize/startFSize);
        }
        RefreshBitmap();
        super.Update();
    }


    private void RefreshBitmap()
    {
        Rect bounds = new Rect();
        // The stroke width is added to both dimensions and the text is shifted by half of it, so
        // the outline's outer half is not clipped. For example, borderWidth 4 at size 70 gives a
        // correction of 4, so the text starts 2px in. With no border, the correction is 0.
        float correction = this.params.borderWidth*fontSize/startFSize;

        if(isPreview)
            correction = this.params.borderWidth*300.0f/startFSize;

        float top;
        if(params.borderWidth > 0)
        {
            borderPaint.getTextBounds(text, 0, text.length(), bounds);
            // Height uses the font's top and bottom extents rather than this string's bounds, so
            // it has room for any glyph of the font.
            height = (int) (Math.abs(borderPaint.getFontMetrics().top)+Math.abs(borderPaint.getFontMetrics().bottom) + correction);
            width = (int) (borderPaint.measureText(text) + correction+0.5f);
            top = borderPaint.getFontMetrics().top;
        }
        else
        {
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            height = (int) (Math.abs(textPaint.getFontMetrics().top)+Math.abs(textPaint.getFontMetrics().bottom) + correction);
            width = (int) (textPaint.measureText(text) + correction+0.5f);
            top = textPaint.getFontMetrics().top;
        }


        // Each dimension is at least 1, because Bitmap.createBitmap rejects a zero size, as empty
        // text would give.
        bmp = Bitmap.createBitmap(Math.max(width,1), Math.max(height,1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        if(params.borderWidth > 0)
        {
            // The stroke is drawn first so the fill covers its inner half. The baseline at -top
            // puts the font's top at y=0, and subtracting bounds.left aligns the first glyph's
            // left edge.
            canvas.drawText(text, correction/2-bounds.left,
                    -top,
                    borderPaint);
        }

        canvas.drawText(text, correction/2-bounds.left,
                -top,
                textPaint);

        float dx = width/2;
        float dy = height/2;
        // The new font size now carries the scale, so the gesture scale restarts at 1.
        scale = 1F;

        // Rotates around the bitmap center, then moves that center onto the focus. For example, a
        // 200x80 bitmap with focus (300,300) is translated by (200,260).
        mtrx.reset();
        mtrx.postScale(1,1);
        mtrx.postRotate(rotation,dx,dy);
        mtrx.postTranslate(focusX - dx,focusY - dy);

        Matrix inverse = new Matrix();
        mtrx.invert(inverse);
    }


    @Override
    public Bitmap getBitmap()
    {
        return bmp;
    }

    public TextParams getParams()
    {
        return this.params;
    }

    public void setPreview(boolean value)
    {
        this.isPreview = value;
    }
}
