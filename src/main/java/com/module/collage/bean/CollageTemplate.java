package com.module.collage.bean;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A collage layout: one cell per photo, each a rectangle of the collage from 0 to 1 on both axes.
 * A template with no cells is the list's entry to the store's templates.
 */
public class CollageTemplate {

    public static final int MAX_PHOTOS = 12;

    public final List<RectF> cells = new ArrayList<>();

    /** The store entry of the template list. */
    public CollageTemplate() {
    }

    private CollageTemplate(List<RectF> cells) {
        this.cells.addAll(cells);
    }

    public boolean isStoreEntry() {
        return cells.isEmpty();
    }

    public int getPhotoCount() {
        return cells.size();
    }

    /**
     * The layouts for this many photos (1 to 12): a grid whose last row's cells share its width,
     * then, for up to 4 photos, rows and columns.
     */
    public static List<CollageTemplate> forPhotos(int count) {
        List<CollageTemplate> layouts = new ArrayList<>();
        if (count < 1 || count > MAX_PHOTOS) {
            return layouts;
        }
        int columns = (int) Math.ceil(Math.sqrt(count));
        int rows = (int) Math.ceil(count / (float) columns);
        List<RectF> grid = new ArrayList<>();
        for (int row = 0; row < rows; row++) {
            int inRow = row == rows - 1 ? count - columns * (rows - 1) : columns;
            for (int column = 0; column < inRow; column++) {
                grid.add(new RectF(column / (float) inRow, row / (float) rows,
                        (column + 1) / (float) inRow, (row + 1) / (float) rows));
            }
        }
        layouts.add(new CollageTemplate(grid));
        if (count > 1 && count <= 4) {
            List<RectF> stacked = new ArrayList<>();
            List<RectF> sideBySide = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                stacked.add(new RectF(0, i / (float) count, 1, (i + 1) / (float) count));
                sideBySide.add(new RectF(i / (float) count, 0, (i + 1) / (float) count, 1));
            }
            layouts.add(new CollageTemplate(stacked));
            layouts.add(new CollageTemplate(sideBySide));
        }
        return layouts;
    }
}
