/*
 * Decodes the photos passed in, takes the first layout for their count and composes them into one
 * bitmap 1080 pixels wide, which the screen shows. Each setting from the bars updates a field and
 * calls compose, which redraws the whole bitmap and rebuilds the draggable border points. Cells
 * are fractions of the collage from 0 to 1, and a drag moves every cell edge that lies on the
 * grabbed border. Tapping a cell or the add button opens the gallery, and onActivityResult swaps
 * or adds the photo that comes back.
 */
package com.module.collage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.library.base.BaseActivity;
import com.library.utils.BitmapUtils;
import com.module.collage.bean.CollageChangePoint;
import com.module.collage.bean.CollageRatio;
import com.module.collage.bean.CollageTemplate;
import com.module.collage.view.CollageBgBarView;
import com.module.collage.view.CollageBorderBarView;
import com.module.collage.view.CollageChangePointView;
import com.module.collage.view.CollageChooseBarView;
import com.module.edit.bean.MediaBean;
import com.module.edit.view.EditTopBarView;
import com.module.edit.view.base.BaseBarView;
import com.module.gallery.controller.GalleryActivity;
import com.module.share.controller.IntentFrom;
import com.module.share.controller.ShareActivity;
import com.module.store.activity.StoreActivity;

import java.util.ArrayList;
import java.util.List;

import camera.photo.beauty.editor.R;

/**
 * Puts the chosen photos together: a layout of cells for their count, the collage's shape, its
 * background, the width of the borders and the rounding of the corners; the borders between cells
 * are dragged by their points. Saved into the phone's gallery, then shared.
 */
public class CollageActivity extends BaseActivity implements EditTopBarView.ClickListener,
        BaseBarView.OnBarActionListener, StoreActivity.StoreEnterListener {

    /**
     * Key for the media list, used both in the starting intent and in the result given back on
     * leaving.
     */
    private static final String KEY_MEDIA = "select_path_list";
    /** The composed collage's width in pixels; its height follows the shape. */
    private static final int WIDTH = 1080;
    /** The smallest share of the collage that a dragged border leaves a cell. */
    private static final float MIN_CELL = 0.1f;
    /**
     * Request codes that onActivityResult tells apart: one adds a photo, the other replaces the
     * photo of the cell held in changing.
     */
    private static final int REQUEST_ADD = 1;
    private static final int REQUEST_CHANGE = 2;

    /**
     * The list goes in under KEY_MEDIA, and onBackPressed returns it, with any photos added or
     * swapped, under the same key.
     */
    public static void startForResult(Activity activity, ArrayList<MediaBean> media, int requestCode) {
        Intent intent = new Intent(activity, CollageActivity.class);
        intent.putParcelableArrayListExtra(KEY_MEDIA, media);
        activity.startActivityForResult(intent, requestCode);
    }

    private ArrayList<MediaBean> media;
    /**
     * Decoded photos; photo i fills cell i, wrapping around when there are more cells than photos.
     */
    private final List<Bitmap> photos = new ArrayList<>();
    /**
     * Cell bounds as fractions of the collage's width and height, from 0 to 1; drags edit them in
     * place.
     */
    private final List<RectF> cells = new ArrayList<>();
    private CollageRatio ratio = CollageRatio.Presets.DEFAULT;
    private int border;
    private int round;
    private int bgColor = Color.WHITE;
    /**
     * Background tile resource; 0 means the plain bgColor is drawn instead.
     */
    private int bgPicture;
    /** The look when a bar opened, given back by its back button. */
    private int[] kept;
    private Bitmap collage;
    private ImageView collageView;
    private CollageChangePointView pointView;
    private View functionsView;
    private BaseBarView openBar;
    private final List<CollageChangePoint> borderPoints = new ArrayList<>();
    private CollageChangePoint dragged;
    private CollageChooseBarView chooseBar;
    /** Where the finger last touched the collage, and the cell whose photo is being changed. */
    private float[] touched = new float[2];
    /**
     * Stays -1 while no cell is being changed; changePhoto sets it from the last touch.
     */
    private int changing = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Photos that fail to decode are skipped, so photos can hold fewer items than media.
        media = getIntent().getParcelableArrayListExtra(KEY_MEDIA);
        if (media != null) {
            for (MediaBean bean : media) {
                Bitmap photo = BitmapUtils.decodeBitmap(this, bean.uri, bean.mimeType);
                if (photo != null) {
                    photos.add(photo);
                }
            }
        }
        List<CollageTemplate> templates = CollageTemplate.forPhotos(photos.size());
        // With no layout for this many photos, the activity closes before any view is set.
        if (templates.isEmpty()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_collage);
        ((EditTopBarView) findViewById(R.id.edit_top_bar)).setOnEditTopBarClickListener(this);
        collageView = findViewById(R.id.collage_image);
        // The image view's matrix can change whenever the view is laid out, and the border points
        // are in view coordinates, so they are mapped again then.
        collageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                showBorderPoints();
            }
        });
        pointView = new CollageChangePointView(this);
        ((FrameLayout) findViewById(R.id.collage_area)).addView(pointView);
        // Runs before the click listener. dragBorder records the touch that changePhoto reads, and
        // it returns true only when a border point is grabbed, which keeps that press from
        // counting as a click.
        collageView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return dragBorder(event);
            }
        });
        collageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePhoto();
            }
        });
        functionsView = findViewById(R.id.collage_functions);
        findViewById(R.id.collage_func_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery opens only when a layout exists for one more photo, which
                // onActivityResult relies on when it takes the first of those layouts.
                if (!CollageTemplate.forPhotos(photos.size() + 1).isEmpty()) {
                    GalleryActivity.launchForAdd(CollageActivity.this, REQUEST_ADD);
                }
            }
        });

        chooseBar = findViewById(R.id.collage_choose_bar);
        chooseBar.setBarType(BaseBarView.BarType.COLLAGE);
        chooseBar.setCollageTemplates(templates);
        chooseBar.setOnCollageTemplateSelectedListener(new CollageChooseBarView.TemplateSelectedListener() {
            @Override
            public void onTemplateSelected(CollageTemplate template, int pos) {
                setCells(template);
            }
        });
        chooseBar.setOnRatioChangeListener(new CollageChooseBarView.RatioChangeListener() {
            @Override
            public void onRatioChanged(CollageRatio newRatio) {
                ratio = newRatio;
                compose();
            }
        });
        chooseBar.setStoreEnterClickListenter(this);
        final CollageBgBarView bgBar = findViewById(R.id.collage_bg_bar);
        bgBar.setBarType(BaseBarView.BarType.COLLAGE);
        bgBar.setOnCollageBgChangeListener(new CollageBgBarView.CollageBgChangeListener() {
            @Override
            public void onPictureChanged(int resId, int pos) {
                bgPicture = resId;
                compose();
            }

            @Override
            public void onColorChanged(int color, int pos) {
                bgPicture = 0;
                bgColor = color;
                compose();
            }
        });
        final CollageBorderBarView borderBar = findViewById(R.id.collage_border_bar);
        borderBar.setOnBorderSizeChangeListener(new CollageBorderBarView.BorderSizeChangeListener() {
            @Override
            public void onBorderSizeChanged(int size) {
                border = size;
                compose();
            }
        });
        borderBar.setOnRoundSizeChangeListener(new CollageBorderBarView.RoundSizeChangeListener() {
            @Override
            public void onRoundSizeChanged(int size) {
                round = size;
                compose();
            }
        });
        // Sets the border bar's first values (25, 0), which reach the listeners above.
        borderBar.setBarType(BaseBarView.BarType.COLLAGE);
        // Each function button at index i opens the bar at the same index, and the activity hears
        // back and confirm from all three bars.
        BaseBarView[] bars = {chooseBar, bgBar, borderBar};
        int[] functions = {R.id.collage_func_layout, R.id.collage_func_bg, R.id.collage_func_border};
        for (int i = 0; i < bars.length; i++) {
            final BaseBarView bar = bars[i];
            bar.setOnBarActionListener(this);
            findViewById(functions[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBar(bar);
                }
            });
        }
        // Composing the first layout here sets collage before any layout pass or touch can read
        // it.
        setCells(templates.get(0));
    }

    @Override
    public String getPageName() {
        return "collage";
    }

    /** A tapped cell gets another photo from the gallery. */
    private void changePhoto() {
        // boxAt gets the view, the touched point and the cell fractions; a negative result opens
        // nothing.
        changing = BitmapUtils.boxAt(collageView, touched[0], touched[1], cells);
        if (changing >= 0) {
            GalleryActivity.launchForCollageResult(this, REQUEST_CHANGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both requests read the returned bean from "change_media_bean". A cancel, a missing bean
        // or a failed decode leaves everything as it was.
        MediaBean bean = resultCode == RESULT_OK && data != null ? data.<MediaBean>getParcelableExtra("change_media_bean") : null;
        Bitmap photo = bean == null ? null : BitmapUtils.decodeBitmap(this, bean.uri, bean.mimeType);
        if (photo == null) {
            return;
        }
        if (requestCode == REQUEST_ADD) {
            media.add(bean);
            photos.add(photo);
            List<CollageTemplate> templates = CollageTemplate.forPhotos(photos.size());
            chooseBar.setCollageTemplates(templates);
            // The new count gets its own layouts, and the cells reset to the first of them, so
            // borders dragged before are dropped.
            setCells(templates.get(0));
        } else if (requestCode == REQUEST_CHANGE && changing >= 0 && changing < photos.size()) {
            media.set(changing, bean);
            photos.set(changing, photo);
            compose();
        }
    }

    private void setCells(CollageTemplate template) {
        cells.clear();
        // Copies each template rect, so drags edit these copies and the template's cells stay as
        // they were for the next time it is chosen.
        for (RectF cell : template.cells) {
            cells.add(new RectF(cell));
        }
        compose();
    }

    /** Draws the collage: the background, then each photo in its cell inside the borders. */
    private void compose() {
        // The height comes from the shape: for a ratio of 0.75, 1080 / 0.75 gives 1440.
        int height = Math.round(WIDTH / ratio.ratio);
        collage = Bitmap.createBitmap(WIDTH, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(collage);
        if (bgPicture != 0) {
            Paint paint = new Paint();
            // The tile is decoded on each compose and repeated in both directions over the whole
            // canvas.
            Bitmap tile = BitmapFactory.decodeResource(getResources(), bgPicture);
            paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            canvas.drawRect(0, 0, WIDTH, height, paint);
        } else {
            canvas.drawColor(bgColor);
        }
        // A border of 100 is a tenth of the width; the corners round up to half a border's cell.
        float gap = border * WIDTH / 1000f;
        // The cells share the width minus one gap, and each box is inset half a gap beyond its
        // cell, so the outer margin and the space between two cells are both one gap. With border
        // 25, gap is 27 and inner is 1053; a cell from 0 to 0.5 spans 27 to 526.5, and the next
        // cell starts at 553.5, leaving 27 between them.
        float inner = WIDTH - gap;
        for (int i = 0; i < cells.size(); i++) {
            RectF cell = cells.get(i);
            RectF box = new RectF(gap / 2 + cell.left * inner + gap / 2, gap / 2 + cell.top * (height - gap) + gap / 2,
                    gap / 2 + cell.right * inner - gap / 2, gap / 2 + cell.bottom * (height - gap) - gap / 2);
            // With round 50 and a box of 500 by 400, the corner radius is 0.25 * 400 = 100.
            float corner = round / 200f * Math.min(box.width(), box.height());
            BitmapUtils.drawCentreCrop(canvas, photos.get(i % photos.size()), box, corner);
        }
        collageView.setImageBitmap(collage);
        // The points depend on the new bitmap's size, so they are rebuilt after each compose.
        showBorderPoints();
    }

    /** A point in the middle of each border between two cells, where it can be dragged. */
    private void showBorderPoints() {
        borderPoints.clear();
        float[] at = new float[2];
        for (RectF cell : cells) {
            // Only right and bottom edges below 1 are inner borders, so each cell that ends on a
            // border adds its own point. Two cells to the left of one border put two points on it.
            if (cell.right < 1) {
                at[0] = cell.right * collage.getWidth();
                at[1] = cell.centerY() * collage.getHeight();
                borderPoints.add(toViewPoint(at, CollageChangePoint.Orientation.vertical));
            }
            if (cell.bottom < 1) {
                at[0] = cell.centerX() * collage.getWidth();
                at[1] = cell.bottom * collage.getHeight();
                borderPoints.add(toViewPoint(at, CollageChangePoint.Orientation.horizontal));
            }
        }
        pointView.setCollageChangePointList(borderPoints);
    }

    private CollageChangePoint toViewPoint(float[] at, CollageChangePoint.Orientation orientation) {
        // Maps bitmap pixels to view coordinates through the image view's current matrix, so the
        // points can be compared with touch positions.
        collageView.getImageMatrix().mapPoints(at);
        return new CollageChangePoint(at[0], at[1], orientation);
    }

    /** Drags the border whose point is under the finger; every cell on that border follows. */
    private boolean dragBorder(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touched = new float[]{event.getX(), event.getY()};
            dragged = null;
            // A point is grabbed within 24 dp of it on each axis; when several are that close, the
            // last one in the list wins.
            float reach = 24 * getResources().getDisplayMetrics().density;
            for (CollageChangePoint p : borderPoints) {
                if (Math.abs(p.x - event.getX()) < reach && Math.abs(p.y - event.getY()) < reach) {
                    dragged = p;
                }
            }
            return dragged != null;
        }
        // Moves without a grabbed point, and up or cancel events, change nothing. The return value
        // keeps the gesture with this view while a point is held.
        if (dragged == null || event.getAction() != MotionEvent.ACTION_MOVE) {
            return dragged != null;
        }
        // The grabbed point and the finger are mapped back into bitmap pixels, then divided by the
        // bitmap's width or height to compare them with the cell fractions.
        Matrix inverse = new Matrix();
        collageView.getImageMatrix().invert(inverse);
        float[] from = {dragged.x, dragged.y};
        float[] to = {event.getX(), event.getY()};
        inverse.mapPoints(from);
        inverse.mapPoints(to);
        boolean vertical = dragged.orientation == CollageChangePoint.Orientation.vertical;
        float size = vertical ? collage.getWidth() : collage.getHeight();
        float edge = (vertical ? from[0] : from[1]) / size;
        float moved = (vertical ? to[0] : to[1]) / size;
        for (RectF cell : cells) {
            float start = vertical ? cell.left : cell.top;
            float end = vertical ? cell.right : cell.bottom;
            // Edges within 0.001 count as the grabbed border, which absorbs float error from the
            // division. A cell ending on the border, and one starting on it, each keep at least
            // MIN_CELL. With cells 0 to 0.5 and 0.5 to 1 and the finger at 0.95, moved is clamped
            // to 0.9.
            if (Math.abs(end - edge) < 0.001f) {
                moved = Math.max(moved, start + MIN_CELL);
            } else if (Math.abs(start - edge) < 0.001f) {
                moved = Math.min(moved, end - MIN_CELL);
            }
        }
        for (RectF cell : cells) {
            if (vertical) {
                cell.left = Math.abs(cell.left - edge) < 0.001f ? moved : cell.left;
                cell.right = Math.abs(cell.right - edge) < 0.001f ? moved : cell.right;
            } else {
                cell.top = Math.abs(cell.top - edge) < 0.001f ? moved : cell.top;
                cell.bottom = Math.abs(cell.bottom - edge) < 0.001f ? moved : cell.bottom;
            }
        }
        compose();
        // compose replaced borderPoints, so dragged is swapped for a point of the same orientation
        // that lies nearer the finger than it did, and the next move starts from the border's new
        // place.
        for (CollageChangePoint p : borderPoints) {
            if (p.orientation == dragged.orientation && Math.hypot(p.x - event.getX(), p.y - event.getY())
                    < Math.hypot(dragged.x - event.getX(), dragged.y - event.getY())) {
                dragged = p;
            }
        }
        return true;
    }

    private void openBar(BaseBarView bar) {
        // Only border, rounding and background are kept, so a cancel does not undo a layout, shape
        // or dragged border.
        kept = new int[]{border, round, bgColor, bgPicture};
        openBar = bar;
        functionsView.setVisibility(View.GONE);
        bar.showBar();
    }

    @Override
    public void onBarCancel(BaseBarView bar) {
        border = kept[0];
        round = kept[1];
        bgColor = kept[2];
        bgPicture = kept[3];
        // Restores the kept look, redraws, then closes the bar the same way a confirm does.
        compose();
        onBarConfirm(bar);
    }

    @Override
    public void onBarConfirm(BaseBarView bar) {
        bar.setVisibility(View.GONE);
        openBar = null;
        functionsView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // With a bar open, back goes to that bar instead of leaving the activity.
        if (openBar != null) {
            openBar.onBackClick();
            return;
        }
        // The gallery's strip gets the photos back as they were handed over.
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(KEY_MEDIA, media));
        super.onBackPressed();
    }

    @Override
    public void onTopBarClick(View v, int which) {
        if (which == 0) {
            onBackPressed();
            return;
        }
        // Any other top bar button saves the current collage bitmap and opens sharing.
        ShareActivity.Companion.saveAndStart(this, collage, 3, IntentFrom.NORMAL);
    }

    @Override
    public void onStoreEnter(int kind) {
        // The store gets the same media list, along with the kind it was asked for.
        StoreActivity.start(this, StoreActivity.EnterStoreType.EDIT, kind, media);
    }
}
