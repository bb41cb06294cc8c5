/*
 * The constructor runs loadResources, which lets PackItem load the package file, then finds the
 * icon drawable's id, the filter_name string and whether the lookup asset opens; isReady adds
 * these three checks to the package's validity.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * A filter package: ready when it has its icon, its name (the string filter_name) and its lookup
 * table (the asset lookup.png).
 */
public class FilterResourceItem extends PackItem {

    public static final String LOOKUP_ASSET = "lookup.png";

    private int iconResId;
    private String name;
    private boolean hasLookup;

    public FilterResourceItem(String packPath) {
        super(packPath);
        loadResources();
    }

    @Override
    protected void loadResources() {
        super.loadResources();
        // A package that could not be loaded leaves every field at its default, so isReady is
        // false.
        if (getResources() == null) {
            return;
        }
        iconResId = getResources().getIdentifier("icon", "drawable", getPackageName());
        int nameId = getResources().getIdentifier("filter_name", "string", getPackageName());
        name = nameId == 0 ? null : getResources().getString(nameId);
        try {
            // Opening and closing at once only tests that the asset exists; the bitmap is decoded
            // later, in getLookup.
            getAssets().open(LOOKUP_ASSET).close();
            hasLookup = true;
        } catch (IOException e) {
            hasLookup = false;
        }
    }

    @Override
    public boolean isReady() {
        return super.isReady() && iconResId != 0 && name != null && hasLookup;
    }

    public String getName() {
        return name;
    }

    /** The lookup table's picture. */
    public Bitmap getLookup() {
        // Each call opens the asset again and decodes a new bitmap; it gives null when the asset
        // won't open.
        try (InputStream in = getAssets().open(LOOKUP_ASSET)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public int getIconResId() {
        return iconResId;
    }
}
