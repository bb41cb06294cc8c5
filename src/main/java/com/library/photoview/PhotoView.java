/*
 * Shows a drawable fitted inside the view and, while the attacher's zoomable flag is on, lets the
 * user pinch-zoom and drag it. Three matrices work together: base fits the picture centered in the
 * view, zoom holds the gesture changes, and shown is their product, which becomes the image
 * matrix. Each gesture edits zoom and then calls apply, which moves the picture so it is centered
 * or covers the view. A new drawable, a size change or turning zoom off calls reset, which refits
 * base and clears zoom.
 */
package com.library.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that fits the view and, while zoomable, is pinched to zoom (1x to 4x) and dragged.
 */
public class PhotoView extends ImageView {

    /** The zoom of a PhotoView. */
    public class Attacher {
        /**
         * Turning zoom off also puts the picture back to its fitted, unzoomed place.
         */
        private boolean zoomable = true;

        public void setZoomable(boolean zoomable) {
            this.zoomable = zoomable;
            if (!zoomable) {
                reset();
            }
        }

        /** Back to the picture fitted in the view, unzoomed. */
        public void resetMatrix() {
            reset();
        }
    }

    private static final float MAX_SCALE = 4f;

    private final Attacher attacher = new Attacher();
    private final Matrix base = new Matrix();
    private final Matrix zoom = new Matrix();
    private final Matrix shown = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector dragDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type is what lets setImageMatrix place the picture.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentScale();
                // Clamps each step so the total zoom stays between 1 and 4: at scale 3 a pinch
                // factor of 2 is cut to 4/3, and at scale 1 a factor of 0.5 is raised to 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        dragDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Scroll distances run opposite to the finger's movement, so they are negated to
                // make the picture follow the finger.
                zoom.postTranslate(-dx, -dy);
                apply();
                return true;
            }
        });
    }

    public Attacher getAttacher() {
        return attacher;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without zoom or a picture, touches go to ImageView's usual handling.
        if (!attacher.zoomable || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        dragDetector.onTouchEvent(event);
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // to this view.
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reset();
    }

    private void reset() {
        Drawable drawable = getDrawable();
        // Fitting needs a picture and a laid-out size; setImageDrawable and onSizeChanged call
        // this again once they exist.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        base.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        zoom.reset();
        apply();
    }

    private float currentScale() {
        // Zoom only ever holds uniform scales and translations, so its x scale is the zoom factor.
        float[] values = new float[9];
        zoom.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Keeps a zoomed image over the whole view, then shows it. */
    private void apply() {
        Drawable drawable = getDrawable();
        shown.set(base);
        shown.postConcat(zoom);
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // rect becomes the picture's bounds in view pixels.
        shown.mapRect(rect);
        float dx = 0;
        float dy = 0;
        // A picture narrower than the view is centered: width 300 in a 500-wide view with left at
        // 50 moves by 100 - 50 = 50; a wider one is only pulled so no gap shows at its left or
        // right edge.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        // The correction goes into zoom as well, so the next gesture starts from the corrected
        // position.
        zoom.postTranslate(dx, dy);
        shown.postTranslate(dx, dy);
        setImageMatrix(shown);
    }
}
