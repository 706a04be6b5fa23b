package com.melledor.ImageViews;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * An ImageView whose picture can be moved with one finger and pinch-zoomed inside its slot. A touch
 * that neither moves nor zooms the picture still ends as a click or long click.
 */
public class TouchImageView extends ImageView {

    private Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private int touchSlop;
    private float lastX, lastY;
    private boolean gesture;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                startGesture();
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // A new picture starts centred again, not at the place the old one was moved to.
        if (getScaleType() == ScaleType.MATRIX) {
            setScaleType(ScaleType.CENTER_CROP);
        }
        super.setImageDrawable(drawable);
    }

    /**
     * Takes over the picture's current placement, and stops the touch from ending as a click.
     */
    private void startGesture() {
        if (!gesture) {
            gesture = true;
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
            MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                gesture = false;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX, dy = event.getY() - lastY;
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1
                        && (gesture || Math.hypot(dx, dy) > touchSlop)) {
                    startGesture();
                    matrix.postTranslate(dx, dy);
                    setImageMatrix(matrix);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen moves the picture on from where it is.
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stay);
                lastY = event.getY(stay);
                break;
        }
        return gesture || super.onTouchEvent(event);
    }
}
