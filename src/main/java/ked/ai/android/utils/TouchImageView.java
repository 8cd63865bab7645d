/*
 * The pinch listener and onTouchEvent share one Matrix and a running scale. A pinch post-scales
 * the matrix about the focus point, and a one-finger move post-translates it. lastX and lastY
 * carry the previous finger position from one event to the next. The first pinch switches the view
 * to the MATRIX scale type.
 */
package ked.ai.android.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms with a pinch (up to 4x) and is dragged about while zoomed in.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_SCALE = 4f;

    private Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private float lastX, lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (getScaleType() != ScaleType.MATRIX) {
                    // start from the picture as the layout fitted it
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // The scale is clamped to 1..4. For example, at scale 2 with a gesture factor of
                // 3, newScale is min(6, 4) = 4 and the applied factor is 4/2 = 2, so the image
                // never goes past 4x or below its fitted size.
                float newScale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), MAX_SCALE));
                float factor = newScale / scale;
                scale = newScale;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning happens only while zoomed in and not mid-pinch, so a two-finger pinch
                // does not also drag the image.
                if (scale > 1f && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // go on from the finger that stays down
                int index = event.getActionIndex() == 0 ? 1 : 0;
                // With two fingers down, lifting finger 0 gives index 1 and lifting any other
                // finger gives index 0. With three or more fingers, the choice is still only
                // between 0 and 1.
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
        }
        // Returning true for every event, including the down event, claims the whole gesture for
        // this view.
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // while zoomed in, drags move the picture instead of paging the gallery
        return scale > 1f;
    }
}
