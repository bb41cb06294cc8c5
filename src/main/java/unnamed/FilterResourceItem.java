package unnamed;

import java.io.IOException;

/**
 * A filter package: ready when it has its icon and its lookup table (the asset lookup.png).
 */
public class FilterResourceItem extends PackItem {

    public static final String LOOKUP_ASSET = "lookup.png";

    private int iconResId;
    private boolean hasLookup;

    public FilterResourceItem(String packPath) {
        super(packPath);
        loadResources();
    }

    @Override
    protected void loadResources() {
        super.loadResources();
        if (getResources() == null) {
            return;
        }
        iconResId = getResources().getIdentifier("icon", "drawable", getPackageName());
        try {
            getAssets().open(LOOKUP_ASSET).close();
            hasLookup = true;
        } catch (IOException e) {
            hasLookup = false;
        }
    }

    @Override
    public boolean isReady() {
        return super.isReady() && iconResId != 0 && hasLookup;
    }

    public int getIconResId() {
        return iconResId;
    }
}
