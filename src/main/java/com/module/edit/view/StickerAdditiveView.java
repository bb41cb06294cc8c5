package com.module.edit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.library.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

import unnamed.StatEvent;

/**
 * The picture being edited with stickers over it: a sticker is put in the middle and dragged with
 * a finger; the result is the picture with its stickers drawn in. The source picture stays as it
 * was given, while the picture shown may be a changed one (an AI sticker's).
 */
public class StickerAdditiveView extends PhotoView {

    /** A sticker on the picture: its drawing and its box, in the picture's pixels. */
    private static class Sticker {
        final Drawable drawable;
        final RectF box;

        Sticker(Drawable drawable, RectF box) {
            this.drawable = drawable;
            this.box = box;
        }
    }

    private final List<Sticker> stickers = new ArrayList<>();
    private Bitmap srcBitmap;
    private Bitmap shown;
    private Sticker dragging;
    private float lastX;
    private float lastY;
    private String statEventName;

    public StickerAdditiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The picture to edit; it is also the one shown. */
    public void setSrcBitmap(Bitmap bitmap) {
        srcBitmap = bitmap;
        setImageBitmap(bitmap);
    }

    public Bitmap getSrcBitmap() {
        return srcBitmap;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        shown = bitmap;
        super.setImageBitmap(bitmap);
    }

    /** The event reported when a sticker's box is touched. */
    public void setFuncStatisticsEventName(String name) {
        statEventName = name;
    }

    /** Puts a sticker of this size (in the picture's pixels) in the middle of the picture. */
    public void addSticker(Drawable drawable, int width, int height) {
        if (shown == null) {
            return;
        }
        float left = (shown.getWidth() - width) / 2f;
        float top = (shown.getHeight() - height) / 2f;
        stickers.add(new Sticker(drawable, new RectF(left, top, left + width, top + height)));
        invalidate();
    }

    public int getStickerCount() {
        return stickers.size();
    }

    public void clearStickers() {
        stickers.clear();
        invalidate();
    }

    /** The picture shown with its stickers drawn in. */
    public Bitmap getResultBitmap() {
        if (shown == null) {
            return null;
        }
        Bitmap result = shown.copy(Bitmap.Config.ARGB_8888, true);
        drawStickers(new Canvas(result));
        return result;
    }

    private void drawStickers(Canvas canvas) {
        for (Sticker sticker : stickers) {
            sticker.drawable.setBounds((int) sticker.box.left, (int) sticker.box.top,
                    (int) sticker.box.right, (int) sticker.box.bottom);
            sticker.drawable.draw(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.concat(getImageMatrix());
        drawStickers(canvas);
        canvas.restore();
    }

    /** The point of the picture under a point of the view. */
    private float[] toPicture(float x, float y) {
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] point = toPicture(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = null;
                for (int i = stickers.size() - 1; i >= 0 && dragging == null; i--) {
                    if (stickers.get(i).box.contains(point[0], point[1])) {
                        dragging = stickers.get(i);
                    }
                }
                if (dragging != null && statEventName != null) {
                    StatEvent.create(statEventName).send();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging != null) {
                    dragging.box.offset(point[0] - lastX, point[1] - lastY);
                    invalidate();
                }
                break;
            default:
                break;
        }
        lastX = point[0];
        lastY = point[1];
        return dragging != null || super.onTouchEvent(event);
    }
}
