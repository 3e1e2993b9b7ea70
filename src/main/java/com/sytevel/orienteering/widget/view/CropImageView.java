/*
 * mMatrix maps drawable coordinates to view pixels, and it is the one piece of state that drags,
 * pinches and cropping all use. onSizeChanged places the frame and builds the mask, and
 * resetMatrix then sets a starting fit; setImageBitmap also calls resetMatrix. Each drag or pinch
 * posts a change to the matrix, and checkBounds then moves the image back so it covers the frame.
 * getCropBitmap maps the frame back through the inverted matrix to cut the bitmap.
 */
package com.sytevel.orienteering.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Crop view: a focus frame (rectangle or circle) fixed in the middle, with the image under it
 * moved by dragging and zoomed by pinching. The image always covers the frame.
 * getCropBitmap returns the part of the image inside the frame.
 */
public class CropImageView extends ImageView {

    public enum Style {
        RECTANGLE, CIRCLE
    }

    private static final int MASK_COLOR = 0xAF000000;
    private static final int BORDER_COLOR = 0xAAFFFFFF;
    /**
     * Largest zoom: this many screen pixels per image pixel.
     */
    private static final float MAX_SCALE = 4f;

    private Style mStyle = Style.RECTANGLE;
    private int mFocusWidth = 800;
    private int mFocusHeight = 800;

    /**
     * Frame bounds in view coordinates, set in onSizeChanged. It stays empty until then, which
     * resetMatrix checks for.
     */
    private final RectF mFocusRect = new RectF();
    private final Path mFocusPath = new Path();
    /**
     * Holds the whole view plus the frame shape. With the even-odd fill set in the constructor
     * their overlap stays unfilled, so the mask darkens only the area around the frame.
     */
    private final Path mMaskPath = new Path();
    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    /**
     * Last position of the dragging pointer in view coordinates; each move translates the image by
     * the difference from it.
     */
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The ImageView applies setImageMatrix only with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        mMaskPaint.setColor(MASK_COLOR);
        mMaskPath.setFillType(Path.FillType.EVEN_ODD);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(BORDER_COLOR);
        mBorderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // The wanted scale is clamped between the cover scale and MAX_SCALE, then turned
                // into a relative factor. Example: at scale 3, a gesture factor of 2 asks for 6,
                // which is clamped to 4, so a factor of 4/3 is applied around the fingers' focus.
                float target = Math.max(getMinScale(), Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = target / scale;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Scaling around a point away from the frame centre can pull an image edge inside
                // the frame, so the image is moved back before it is shown.
                checkBounds();
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    /**
     * The frame settings take effect at the next layout, so set them before the view is laid
     * out.
     */
    public void setFocusStyle(Style style) {
        mStyle = style;
    }

    /**
     * Frame width in pixels; shrunk with the height to fit a smaller view.
     */
    public void setFocusWidth(int width) {
        mFocusWidth = width;
    }

    public void setFocusHeight(int height) {
        mFocusHeight = height;
    }

    /**
     * Shows the bitmap centred, covering the frame, and fitted to the view if it is larger.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Runs after super so that getDrawable returns the new bitmap. Before the first layout it
        // does nothing, and onSizeChanged applies it later.
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The frame is shrunk, never enlarged, with its aspect kept so it fits the view. A
        // 600x1000 view with an 800x800 frame gives fit 0.75 and a 600x600 frame.
        float fit = Math.min(1f, Math.min(w / (float) mFocusWidth, h / (float) mFocusHeight));
        float focusW = mFocusWidth * fit;
        float focusH = mFocusHeight * fit;
        mFocusRect.set((w - focusW) / 2, (h - focusH) / 2, (w + focusW) / 2, (h + focusH) / 2);

        mFocusPath.reset();
        if (mStyle == Style.CIRCLE) {
            // The circle uses the shorter side, so a non-square frame gets an inscribed circle,
            // while mFocusRect stays the full rectangle for bounds and cropping.
            mFocusPath.addCircle(mFocusRect.centerX(), mFocusRect.centerY(),
                    Math.min(focusW, focusH) / 2, Path.Direction.CW);
        } else {
            mFocusPath.addRect(mFocusRect, Path.Direction.CW);
        }
        mMaskPath.reset();
        mMaskPath.addRect(0, 0, w, h, Path.Direction.CW);
        mMaskPath.addPath(mFocusPath);
        resetMatrix();
    }

    private void resetMatrix() {
        Drawable d = getDrawable();
        // With no drawable or no layout yet there is nothing to fit; both callers run this again
        // once the missing part is set.
        if (d == null || getWidth() == 0 || mFocusRect.isEmpty()) {
            return;
        }
        int iw = d.getIntrinsicWidth();
        int ih = d.getIntrinsicHeight();
        float cover = Math.max(mFocusRect.width() / iw, mFocusRect.height() / ih);
        float fit = Math.min(MAX_SCALE, Math.min(getWidth() / (float) iw, getHeight() / (float) ih));
        // Uses the larger of the cover scale and the view-fit scale. A 2000x1000 image in a
        // 1080x1920 view with an 800x800 frame has cover 0.8 and fit 0.54, so it is drawn 1600x800
        // at offset (-260, 560), just covering the frame vertically.
        float scale = Math.max(cover, fit);
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((getWidth() - iw * scale) / 2, (getHeight() - ih * scale) / 2);
        setImageMatrix(mMatrix);
    }

    private float getScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // The x scale alone is enough because the matrix only ever gets uniform scales and
        // translations.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Smallest zoom at which the image still covers the frame.
     */
    private float getMinScale() {
        Drawable d = getDrawable();
        return Math.max(mFocusRect.width() / d.getIntrinsicWidth(), mFocusRect.height() / d.getIntrinsicHeight());
    }

    /**
     * Moves the image back so that it covers the frame on every side.
     */
    private void checkBounds() {
        Drawable d = getDrawable();
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(r);
        float dx = 0;
        float dy = 0;
        // At or above the minimum scale the image is never smaller than the frame, so at most one
        // side per axis can be inside it. Example: image left at 200 and frame left at 140 gives
        // dx -60.
        if (r.left > mFocusRect.left) {
            dx = mFocusRect.left - r.left;
        } else if (r.right < mFocusRect.right) {
            dx = mFocusRect.right - r.right;
        }
        if (r.top > mFocusRect.top) {
            dy = mFocusRect.top - r.top;
        } else if (r.bottom < mFocusRect.bottom) {
            dy = mFocusRect.bottom - r.bottom;
        }
        mMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an image the gesture is declined, so it can go to the parent.
        if (getDrawable() == null) {
            return false;
        }
        // The detector sees every event first, so isInProgress below reflects the current pinch.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on with the finger that stays down.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(index);
                mLastY = event.getY(index);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    checkBounds();
                    setImageMatrix(mMatrix);
                }
                // Updated on every move, even during a pinch, so a drag that follows does not jump
                // by the distance moved in the meantime.
                mLastX = event.getX();
                mLastY = event.getY();
                break;
        }
        // Claiming every event keeps the whole gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mMaskPath, mMaskPaint);
        canvas.drawPath(mFocusPath, mBorderPaint);
    }

    /**
     * The image inside the frame, scaled to expectedWidth x expectedHeight. With the circle style
     * and isSaveRectangle false, the corners outside the circle are transparent. Returns null
     * when no bitmap is shown.
     */
    public Bitmap getCropBitmap(int expectedWidth, int expectedHeight, boolean isSaveRectangle) {
        Drawable d = getDrawable();
        if (!(d instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap src = ((BitmapDrawable) d).getBitmap();
        Matrix inverse = new Matrix();
        // The inverse maps view coordinates back to drawable coordinates, which the code below
        // treats as bitmap pixels.
        mMatrix.invert(inverse);
        RectF r = new RectF(mFocusRect);
        inverse.mapRect(r);
        int left = Math.max(0, Math.round(r.left));
        int top = Math.max(0, Math.round(r.top));
        int right = Math.min(src.getWidth(), Math.round(r.right));
        int bottom = Math.min(src.getHeight(), Math.round(r.bottom));
        Bitmap cropped = Bitmap.createBitmap(src, left, top, right - left, bottom - top);
        // The result has the requested size, so its aspect ratio follows expectedWidth and
        // expectedHeight rather than the frame's.
        cropped = Bitmap.createScaledBitmap(cropped, expectedWidth, expectedHeight, true);

        if (mStyle == Style.CIRCLE && !isSaveRectangle) {
            Bitmap circle = Bitmap.createBitmap(expectedWidth, expectedHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(circle);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(expectedWidth / 2f, expectedHeight / 2f, Math.min(expectedWidth, expectedHeight) / 2f, paint);
            // SRC_IN keeps the cropped pixels only where the white circle was drawn and leaves the
            // rest transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(cropped, 0, 0, paint);
            cropped = circle;
        }
        return cropped;
    }
}
