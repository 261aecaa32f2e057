package pritanor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ProgressBar;

import gesturedetectors.MoveGestureDetector;
import gesturedetectors.RotateGestureDetector;

import interfaces.ITouchCallBack;

import tortevan.es.R;

/**
 * Класс BaseDrawable. Базовый класс объектов, которые могут находиться на холсте
 */
public class BaseDrawable {

    /**
     каждый элемент имеет тип
     */
    public DrawableType objType = DrawableType.INVALID;
    /**
     матрица преобразования объекта
     */
    protected Matrix mtrx = new Matrix();
    /**
     Paint который используется для рисования
     */
    protected Paint mainPaint = new Paint();
    /**
     вспомогательный Paint для рамочки-границ
     */
    protected Paint bundlePaint = new Paint();
    /**
     вспомогательный Paint для рамочки-границ
     */
    protected Paint bundlePaint2 = new Paint();
    /**
     Paint для черного цвета
     */
    protected Paint blackPaint = new Paint();
    /**
     текущий масштаб изображения
     */
    protected float scale = 1.0f;
    /**
     текущий поворот изображения
     */
    protected float rotation = 0.0f;
    /**
     координата X центра изображения
     */
    protected float focusX = 0.0f;
    /**
     координата Y центра изображения
     */
    protected float focusY = 0.0f;
    /**
     ширина изображения до трансформации
     */
    protected int width;
    /**
     высота изображения до трансформации
     */
    protected int height;
    /**
     координаты границ изображения для отображения рамочки-границ
     */
    protected RectF bundleRect = new RectF();
    /**
     координаты точки левого верхнего угла в проекции
     */
    protected float[] leftTopProjection = new float[]{0.0f, 0.0f};
    /**
     координаты правого нижнего угла изображения в проекции
     */
    protected float[] rightBottomProjection = new float[]{0.0f, 0.0f};
    /**
     флаг блокировки изображения
     */
    protected boolean isLocked = false;
    /**
     Имя изображения для предзагрузки
     */
    protected String cacheName = null;
    /**
     ID фильра
     */
    protected int effectID = EffectInfo.ACT_EFFECT_NONE;
    /**
     иконка удалить/изменить для рисования
     */
    protected Bitmap delBtn;
    /**
     размер кнопки с иконкой удалить/изменить
     */
    protected int delBtnSize;
    /**
     иконка ротации для рисоввания
     */
    protected Bitmap rotBtn;
    /**
     размер кнопки ротации
     */
    protected int rotBtnSize;
    /**
     Флаг показывает,, что изображение находится в процессе ротация/скалирование
     */
    protected boolean inFakeMultiTouchProcess = false;
    /**
     Флаг показывает что изображение находится в процессе перетаскивания
     */
    protected boolean inMotionProcess = false;
    /**
     координаты нажатия пальца при вращении/маштабировании
     */
    protected PointF downPointFake = new PointF();
    /**
     уникальный ID изображения
     */
    protected int ID;
    protected Context contex;
    private float frameScale;
    /**
     обратный вызов при закрытии(удалении) изображения
     */
    protected ITouchCallBack closeCallBack;
    /**
     обратный вызов при выборе изображения
     */
    protected ITouchCallBack selectCallBack;
    /*
        Static part
     */
    /**
    Коэффициента для перевода  со систему радиан
     */
    public static final double DEG_IN_RAD = 57.2957795;
    /**
     переменная определяет для генерации уникальных номеров ID
     */
    protected static int nextID = 0;

    /**
     * Конструктор по умолчанию- инициализируем ID, будущий трансформ, иконку удалить и ротацию, Паинтсы
     */
    public BaseDrawable(Context context, DrawableType objectType, float frameScale_) {
        //инициализации переменных
        objType = objectType;
        // IDs come from a static counter that is never reset and is not synchronized, so objects
        // must be created on one thread to keep IDs unique.
        ID = nextID;
        nextID++;
        contex = context;
        // The object registers itself with the manager before its fields are fully set up, so the
        // manager can see it while the constructor is still running.
        DrawableManager.getInstance().pushObject(this);
        mainPaint.setStyle(Paint.Style.FILL);
        mainPaint.setAntiAlias(true);
        mainPaint.setFilterBitmap(true);
        // With scale 1.0 this leaves the identity matrix; the real transform is built later by
        // Update().
        mtrx.postScale(scale, scale);
        frameScale = frameScale_;
        //устанавливаем кнопку удаления
        delBtn = loadFromRes(R.drawable.delobj, contex);
        // The handle hit radius is half the icon height in canvas units. For example, a 60 px icon
        // with frameScale 1.5 gives 60 / 2 / 1.5 = 20.
        delBtnSize = (int) (delBtn.getHeight() / 2 / frameScale);
        //кнопка ротации
        rotBtn = loadFromRes(R.drawable.rotate, contex);
        rotBtnSize = (int) (rotBtn.getHeight() / 2 / frameScale);
        //рамка вокруг выделеного объекта
        bundlePaint.setStyle(Paint.Style.STROKE);
        bundlePaint.setStrokeWidth(2.0f);
        bundlePaint.setColor(Color.rgb(255, 200, 0));
        // The dash pattern is 10 units drawn and 2 units skipped.
        bundlePaint.setPathEffect(new DashPathEffect(new float[]{10, 2}, 0));
        bundlePaint.setAntiAlias(true);
        bundlePaint.setFilterBitmap(true);
        bundlePaint2.setStyle(Paint.Style.FILL);
        bundlePaint2.setColor(Color.rgb(255, 200, 0));
        // An alpha of 50 out of 255 gives a faint fill, which is drawn only while the object is
        // being dragged or rotated.
        bundlePaint2.setAlpha(50);
        bundlePaint2.setAntiAlias(true);
        bundlePaint2.setFilterBitmap(true);
        //черное перо для рисования точек
        blackPaint.setStyle(Paint.Style.STROKE);
        blackPaint.setStrokeWidth(1.0f);
        blackPaint.setColor(Color.BLACK);
        blackPaint.setAntiAlias(true);
        blackPaint.setFilterBitmap(true);
    }

    /**
     * @param scale_
     * Устанавливаем новый масштаб элемента и обновляем матрицу трансформаций
     */
    public void setScale(float scale_) {
        scale = scale_;
        Update();
    }

    /**
     * @return float
     * Получаем текущий масштаб
     */
    public float getScale() {
        return scale;
    }

    /**
     * @param rotate
     * Устанавливаем угол поворота, обновляем матрицу трансформаций
     */
    public void setRotation(float rotate) {
        rotation = rotate;
        Update();
    }

    /**
     * @return float
     * Функция получения угла поворота
     */
    public float getRotation() {
        return rotation;
    }

    /**
     * @param locked
     * Устанавливает заблокирование элемента на холсте
     */
    public void setLocked(boolean locked) {
        isLocked = locked;
        if (isLocked)
            delBtn = loadFromRes(R.drawable.lockobj, contex);
        else
            delBtn = loadFromRes(R.drawable.delobj, contex);
        // The lock icon may differ in size from the delete icon, so the hit radius is recomputed
        // from whichever bitmap is now loaded.
        delBtnSize = (int) (delBtn.getHeight() / 2 / frameScale);
        //Изменим, если нужно тип элемента
        if (isLocked) {
            // Locking only changes the three unlocked types; INVALID and types that are already
            // locked stay as they are. This keeps repeated calls idempotent.
            if (objType == DrawableType.FRAME_PIC) objType = DrawableType.FRAME_PIC_LOCK;
            if (objType == DrawableType.TEXT) objType = DrawableType.TEXT_LOCK;
            if (objType == DrawableType.STICKER) objType = DrawableType.STICKER_LOCK;
        } else {
            if (objType == DrawableType.FRAME_PIC_LOCK) objType = DrawableType.FRAME_PIC;
            if (objType == DrawableType.TEXT_LOCK) objType = DrawableType.TEXT;
            if (objType == DrawableType.STICKER_LOCK) objType = DrawableType.STICKER;
        }
    }

    /**
     * @return DrawableType
     * Получаем тип элемента
     */
    public DrawableType getType() {
        return objType;
    }

    /**
     * @param x
     * @param y
     * @return boolean
     * проверяем что точка с координатами  {x,y} в границах элемента
     */
    public boolean testFocus(float x, float y) {
        Matrix invertMatrix = new Matrix();
        // If the matrix cannot be inverted, for example at scale 0, invertMatrix keeps its
        // previous value (identity here) and the test runs in untransformed coordinates.
        mtrx.invert(invertMatrix);
        float[] target = new float[]{x, y};
        invertMatrix.mapPoints(target);
        RectF thisRect = new RectF(0, 0, width, height);
        return thisRect.contains(target[0], target[1]);
    }

    /**
     * @param event
     * @param x
     * @param y
     * @param withScale
     * обработка касания элемента: удаление, поворот/масштабирование и перемещение
     */
    public boolean onTouch(MotionEvent event, float x, float y, boolean withScale) {
        Matrix invertMatrix = new Matrix();
        mtrx.invert(invertMatrix);
        float[] target = new float[]{x, y};
        invertMatrix.mapPoints(target);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://если коснулись
                float scaleUsed = 1.0f;
                if (withScale) scaleUsed = scale;
                //если хотим удалить объект
                RectF removeRect = new RectF(-delBtnSize / scaleUsed, -delBtnSize / scaleUsed, delBtnSize / scaleUsed, delBtnSize / scaleUsed);
                if (removeRect.contains(target[0], target[1])) {
                    if (!isLocked)
                        if (closeCallBack != null)
                            closeCallBack.onTouch(ID);
                } else {
                    //если хотим поворот/маштабирование
                    RectF rotateRect = new RectF(width - rotBtnSize / scaleUsed, height - rotBtnSize / scaleUsed, width + rotBtnSize / scaleUsed, height + rotBtnSize / scaleUsed);
                    if (rotateRect.contains(target[0], target[1])) {
                        inFakeMultiTouchProcess = true;
                        downPointFake.x = target[0];
                        downPointFake.y = target[1];
                    } else {
                        RectF bodyRect = new RectF(0, 0, width, height);
                        if (bodyRect.contains(target[0], target[1])) {
                            //если изображение уже выделено, то мы хотим перемещать его
                            if (DrawableManager.getInstance().getSelectedID() == ID) {
                                if (selectCallBack != null)
                                    selectCallBack.onTouch(ID);
                                DrawableManager.getInstance().setSelectedID(ID);
                                inMotionProcess = true;
                            } else {
                                //иначе касание не обрабатываем
                              if(DrawableManager.getInstance().getSelectedID() == ID)
                                  inMotionProcess=true;
                                return false;
                            }
                        }
                       else {
                            if (DrawableManager.getInstance().getSelectedID() == ID)
                                inMotionProcess = true;
                            return false;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Both rotation and scale come from the handle position relative to the object
                // centre. A drag from (50,0) to (0,100) around the centre rotates by +90 degrees
                // and scales by 100 / 50 = 2.
                if (inFakeMultiTouchProcess && DrawableManager.getInstance().getSelectedID() == ID) {
                    //процесс вращения
                    float cx = width / 2.0f;
                    float cy = height / 2.0f;
                    float prevX = downPointFake.x - cx;
                    float prevY = downPointFake.y - cy;
                    float curX = target[0] - cx;
                    float curY = target[1] - cy;
                    if (!isLocked) {
                        double prevAngle = Math.atan2(prevY, prevX);
                        double curAngle = Math.atan2(curY, curX);
                        rotation -= (float) ((prevAngle - curAngle) * 180 / Math.PI);
                        // If the touch lands exactly on the centre, prevLenght is 0 and scale
                        // becomes infinite or NaN. Only the lower bound of 0.2 is enforced here.
                        double prevLenght = Math.sqrt(Math.abs(prevX * prevX + prevY * prevY));
                        double curLenght = Math.sqrt(Math.abs(curX * curX + curY * curY));
                        scale *= (curLenght / prevLenght);
                        if (scale < 0.2f)
                            scale = 0.2f;
                        Update();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (inFakeMultiTouchProcess) {
                    inFakeMultiTouchProcess = false;
                }
                if (inMotionProcess) {
                    inMotionProcess = false;
                }
                break;
        }

        // For the selected object the matrix is rebuilt on every event, matching Update(). Only
        // the selected object consumes the event.
        if (DrawableManager.getInstance().getSelectedID() == ID) {
            //обновляем параментры
            float cx = width * scale / 2.0f;
            float cy = height * scale / 2.0f;
            mtrx.reset();
            mtrx.postScale(scale, scale);
            // Scale is applied first, then rotation around the scaled centre, then translation so
            // that the centre lands on (focusX, focusY).
            mtrx.postRotate(rotation, cx, cy);
            mtrx.postTranslate(focusX - cx, focusY - cy);
            //новая рамка
            bundleRect.set(focusX - cx, focusY - cy, focusX + cx, focusY + cy);
            // New arrays are allocated on each call because mapPoints overwrites them in place.
            leftTopProjection = new float[]{0, 0};
            mtrx.mapPoints(leftTopProjection);
            rightBottomProjection = new float[]{width, height};
            mtrx.mapPoints(rightBottomProjection);
            return true;
        } else
            return false;
    }

    /**
     * Обновляем параметры
     * */
    public void Update() {
        // The order of scale, rotate, then translate must match onTouch so that hit tests and
        // drawing agree.
        float cx = width * scale / 2.0f;
        float cy = height * scale / 2.0f;
        mtrx.reset();
        mtrx.postScale(scale, scale);
        mtrx.postRotate(rotation, cx, cy);
        mtrx.postTranslate(focusX - cx, focusY - cy);
        //новая рамка
        bundleRect.set(focusX - cx, focusY - cy, focusX + cx, focusY + cy);
        leftTopProjection = new float[]{0, 0};
        mtrx.mapPoints(leftTopProjection);
        rightBottomProjection = new float[]{width, height};
        mtrx.mapPoints(rightBottomProjection);
    }

    /**
     * @param canvas
     * Фунция рисования , чтобы рисовать рамочку вокруг объекта
     */
    public void Draw(Canvas canvas) {
        //если объект выделен
        if (DrawableManager.getInstance().getSelectedID() == ID)
            DrawBundle(canvas, new PointF());
    }

    /**
     * @param canvas
     * @param offset Смещение для рисование холста при рендеринге
     * Рисует рамку вокруг выбранного объекта и кнопки удаления и поворота
     */
    public void DrawBundle(Canvas canvas, PointF offset) {
        if (DrawableManager.getInstance().getSelectedID() == ID) {
            canvas.translate(offset.x, offset.y);
            // The frame rectangle is axis-aligned around the focus, so the canvas is rotated to
            // draw it and then restored.
            canvas.rotate(rotation, focusX, focusY);
            if (inFakeMultiTouchProcess || inMotionProcess)
                canvas.drawRect(bundleRect, bundlePaint2);
            canvas.drawRect(bundleRect, bundlePaint);
            canvas.rotate(-rotation, focusX, focusY);
            // Icons are drawn in unscaled pixels: the canvas is divided by frameScale, and
            // positions are multiplied back by it.
            canvas.scale(1 / frameScale, 1 / frameScale);
            canvas.drawBitmap(delBtn, (leftTopProjection[0] - delBtnSize) * frameScale, (leftTopProjection[1] - delBtnSize) * frameScale, mainPaint);
            // Locked objects show no rotate handle, although a touch on that corner still starts
            // inFakeMultiTouchProcess.
            if (!isLocked)
                canvas.drawBitmap(rotBtn, (rightBottomProjection[0] - rotBtnSize) * frameScale, (rightBottomProjection[1] - rotBtnSize) * frameScale, mainPaint);
            // Every transform is undone in reverse order so that the caller's canvas state is left
            // unchanged.
            canvas.scale(frameScale, frameScale);
            canvas.translate(-offset.x, -offset.y);
        }
    }

    /**
     * @param detector
     * Функция для скалирования объекта
     */
    public boolean onScale(ScaleGestureDetector detector) {
        // Scale is clamped to [0.2, 10]. Unlike setScale, the matrix is not updated here.
        scale *= detector.getScaleFactor();
        scale = Math.max(0.2f, Math.min(scale, 10.0f));
        return true;
    }

    /**
     * @param detector
     * Функция поворота объекта
     */
    public boolean onRotate(RotateGestureDetector detector) {
        rotation -= detector.getRotationDegreesDelta();
        return true;
    }

    /**
     * @param detector
     * Функция переноса объекта
     */
    public boolean onMove(MoveGestureDetector detector, float frameScale) {
        // Dragging is ignored while the rotate handle is active. The delta is divided by
        // frameScale to convert screen pixels into canvas units.
        if (!inFakeMultiTouchProcess) {
            PointF d = detector.getFocusDelta();
            focusX += d.x / frameScale;
            focusY += d.y / frameScale;
        }
        return true;
    }

    /**
     * @param x
     * @param y
     * Устанавливает центр изображения в указанную точку без обновления матрицы трансформаций
     */
    public void setFocusPoint(float x, float y) {
        // The caller must call Update() before drawing or hit testing.
        focusX = x;
        focusY = y;
    }

    /**
     * @param x
     * @param y
     * Устанавливает позицию центра изображения в указанную пользователем точку
     */
    public void setPosOfCenter(float x, float y) {
        focusX = x;
        focusY = y;
        Update();
    }

    /**
     * @param cb
     * Устанавливает обратный вызов при закрытии(удалении) изображения
     */
    public void setCloseCallBack(ITouchCallBack cb) {
        closeCallBack = cb;
    }

    /**
     * @param cb
     * Устанавливает обратный вызов при выборе изображения
     */
    public void setSelectCallBack(ITouchCallBack cb) {
        selectCallBack = cb;
    }

    /**
     * @param resID
     * @param context
     * @return Bitmap
     * Загрузка изображения из ресурсов приложения в максимально допустимом качестве
     */
    public static Bitmap loadFromRes(int resID, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resID, options);
        int inSampleSize = 1;
        int maxSize = 1050;
        // inSampleSize is the power of two whose reciprocal is nearest to maxSize / size. For
        // example, 3000 px gives log2(3000 / 1050) ≈ 1.51, which rounds to 2, so the sample size
        // is 4 and the result is 750 px.
        if (options.outHeight > maxSize || options.outWidth > maxSize) {
            int sizeValue = Math.max(options.outHeight, options.outWidth);
            inSampleSize = (int) Math.pow(2, (int) Math.round(Math.log(maxSize / (double) (sizeValue)) / Math.log(0.5)));
        }
        //крайне избегаем полного чтения изображения
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        // A fresh Options object is used so that inJustDecodeBounds is false and a bitmap is
        // actually returned.
        options2.inSampleSize = inSampleSize;
        return BitmapFactory.decodeResource(context.getResources(), resID, options2);
    }

    /**
     * Удаляет ВСЕ ресурсы объект
     */
    public void Recycle() {
        // After this call the object cannot be drawn again, because the handle bitmaps are
        // recycled.
        delBtn.recycle();
        rotBtn.recycle();
    }

    public int getID(){
        return ID;
    }
    //парамеры связанные с фотографией
    /**
     * @return Bitmap
     * Функция получения битмапа с фотографией для сохранения всего холста
     */
    public Bitmap getBitmap() {

        // The base class returns null; callers must handle null.
        return null;
    }
    /**
     * @param size
     * @return Bitmap
     * Функция получения превью picture для фильров
     */
    public Bitmap getPreview(int size) {

        return null;
    }
    /**
     * Флип фото  на холсте
     */
    public void flip() {

    }
    /**
     * @param progress
     * @param effId
     * @param cb
     * Применяет эффект к фотографии
     */
    public void applyEffect(ProgressBar progress, int effId, ITouchCallBack cb) {

    }
    /**
     * @param progress
     * @param cb
     * Убирает эффект из фотографии, возвращая оригинал
     */
    public void clearEffect(ProgressBar progress, ITouchCallBack cb) {

    }


    /**
     * Cclass DrawableType. Тип объекта, который зарегестрирован в этом классе
     */
    public enum DrawableType {
        //объект не зарегистрирован
        INVALID,
        //это фотография
        FRAME_PIC,
        //заблокированная фотография
        FRAME_PIC_LOCK,
        //текстовая склейка
        TEXT,
        //заблокированный текст
        TEXT_LOCK,
        //стикер
        STICKER,
        //заблокированный стикер
        STICKER_LOCK
    }
}
