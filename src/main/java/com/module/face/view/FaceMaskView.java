/*
 * Dims the whole view with translucent black and cuts a face-shaped hole out of it, using a mask
 * image decoded once at construction. onSizeChanged scales the mask to three quarters of the
 * view's width and centres it through the shared matrix. onDraw draws the dim rectangle and then
 * the mask into an offscreen layer with DST_OUT, so the mask's opaque pixels erase the dimming. If
 * decoding fails, the view draws nothing.
 */
package com.module.face.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import camera.photo.beauty.editor.R;

public class FaceMaskView extends View {

  private Paint overlayPaint;
  private Paint maskPaint;

  private Bitmap maskBitmap;
  private int bitmapWidth;
  private int bitmapHeight;
  private float aspectRatio;
  private Matrix matrix = new Matrix();

  public FaceMaskView(Context context) {
    this(context, null);
  }

  public FaceMaskView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FaceMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAttributes(context, attrs);
    initPaints();

    // A Throwable from decoding, or a null result that fails on getWidth, is caught here and
    // leaves maskBitmap null, so onDraw and onSizeChanged return early.
    try {
      maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.face_mask);
      bitmapWidth = maskBitmap.getWidth();
      bitmapHeight = maskBitmap.getHeight();
      aspectRatio = (float) bitmapWidth / bitmapHeight;
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  private void initAttributes(Context context, AttributeSet attrs) {

  }

  private void initPaints() {
    // A software layer makes the saveLayer and DST_OUT compositing in onDraw run on a software
    // canvas.
    setLayerType(LAYER_TYPE_SOFTWARE, null);

    overlayPaint = new Paint();
    overlayPaint.setAntiAlias(true);
    overlayPaint.setColor(Color.parseColor("#B2000000"));

    maskPaint = new Paint();
    maskPaint.setAntiAlias(true);
    // DST_OUT keeps the destination only where the source is transparent, so the mask's opaque
    // parts become holes in the overlay.
    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (maskBitmap == null) {
      return;
    }
    // The offscreen layer limits DST_OUT to the overlay; without it the mask would also erase
    // whatever was drawn beneath this view.
    int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
        Canvas.MATRIX_SAVE_FLAG |
            Canvas.CLIP_SAVE_FLAG |
            Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
            Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
            Canvas.CLIP_TO_LAYER_SAVE_FLAG);
    canvas.drawRect(0, 0, getWidth(), getHeight(), overlayPaint);

    canvas.drawBitmap(maskBitmap, matrix, maskPaint);
    canvas.restoreToCount(saveCount);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    if (maskBitmap == null) {
      return;
    }

    float currentViewWidth = w;

    // For example, a 400 px wide and 600 px high view with a 300×400 mask (aspect 0.75) gives a
    // 300 by 400 rect, a scale of 1.0 and an offset of (50, 100).
    float ratio = 3.0f / 4.0f;
    float currentRectWidth = currentViewWidth * ratio;
    float currentRectHeight = currentRectWidth / aspectRatio;

    if(matrix == null) {
      matrix = new Matrix();
    }
    matrix.reset();
    float scale = currentRectWidth / (1.0f * bitmapWidth);

    // Scaling comes before translating, so the offset is in view pixels and is not itself scaled.
    matrix.postScale(scale, scale);

    matrix.postTranslate(1.0f * w / 2 - currentRectWidth / 2,
        1.0f * h / 2 - currentRectHeight / 2);
  }
}
