/*
 * Keeps all image placement in one Matrix. fitImage resets it to a fitted, centred image, onScale
 * multiplies it around the pinch point, a one-finger move translates it, and keepInView corrects
 * it after every change. The scale field tracks the zoom relative to the fitted size, so clamping
 * it bounds the zoom. Fitting waits for the next onDraw through needsFit, because an image or a
 * size can arrive before the view has a width and height. A new image or a size change sets the
 * flag, and only a fitImage call that can actually fit clears it.
 */
package com.brivaro.dbt_pocra.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Image view that fits its image in the middle and lets the user zoom it with two fingers (1x to
 * 4x) and move the zoomed image with one. A new image starts fitted again.
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * Relative to the fitted size, which counts as 1.
     */
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    /**
     * Last pointer position; each move translates by the difference from it.
     */
    private final PointF last = new PointF();
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    // Left without an initializer: the super constructor may set an image (android:src) first.
    private boolean needsFit;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX is needed for setImageMatrix to take effect; other scale types position the image
        // themselves.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the new zoom: at 3.5 with a pinch factor of 1.5, 5.25 becomes 4.
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                // The matrix is scaled by the ratio so that its zoom ends at newScale: 4 / 3.5 is
                // about 1.14. When the zoom is already at a limit the ratio is 1 and nothing
                // changes.
                float factor = newScale / scale;
                scale = newScale;
                // Scaling about the focus point keeps the spot between the fingers in place.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Zooming out can open a gap at an edge, which this closes.
                keepInView();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The next onDraw refits, which also resets any zoom.
        needsFit = true;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        needsFit = true;
        invalidate();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        needsFit = true;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size also refits, so a rotation loses the zoom.
        needsFit = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needsFit) {
            // fitImage leaves the flag set when it cannot fit yet, so the next draw tries again.
            fitImage();
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress is current when a move is handled.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen carries on the drag from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                // If finger 0 lifted, index 1 is used, and the other way round, so the drag
                // doesn't jump.
                last.set(event.getX(remaining), event.getY(remaining));
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag needs one finger and no pinch; otherwise the scale step alone moves the
                // image.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    keepInView();
                }
                // Updated even when no drag happens, so the first move after a pinch starts from
                // where the finger is.
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // Lets click listeners and accessibility services see the tap, since every event
                // is consumed here.
                performClick();
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Scales the image to fit the view, keeping its proportions, and centres it.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Without a drawable, an intrinsic size, or a laid-out view there is nothing to fit yet.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        needsFit = false;
        // A fitted image counts as 1x again.
        scale = 1f;
        RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF target = new RectF(0, 0, getWidth(), getHeight());
        // A 400x200 image in a 1000x1000 view is scaled by 2.5 to 1000x500 and moved 250 down.
        matrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
        setImageMatrix(matrix);
    }

    /**
     * An image smaller than the view stays centred; a larger one may not leave a gap at an edge.
     */
    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Maps the image bounds into view coordinates after the current zoom and drag.
        matrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        if (rect.width() <= getWidth()) {
            // Centring: a width of 800 in a 1000 view with left at 50 gives dx = 100 - 50 = 50.
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            // A left edge at 30 is pulled back by 30.
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            // A right edge at 950 in a 1000 view is pushed right by 50.
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        // One translation corrects both axes.
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }
}
