package unnamed;

import android.graphics.RectF;

import com.library.utils.StreamUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A template package: its icon, its frame picture (the asset frame.png) and its config
 * (template.json): how many photos it takes and the slot of each, a rectangle of the frame from 0
 * to 1. It is available when all of them could be read and the slots match the photo count.
 */
public class TemplateResourceItem extends PackItem {

    public static final String FRAME_ASSET = "frame.png";

    private int iconResId;
    private int photoCount;
    private final List<RectF> slots = new ArrayList<>();
    private boolean hasFrame;

    public TemplateResourceItem(String packPath) {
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
        try (InputStream in = getAssets().open("template.json")) {
            JSONObject config = new JSONObject(StreamUtils.readString(in));
            photoCount = config.getInt("photoCount");
            JSONArray rects = config.getJSONArray("slots");
            for (int i = 0; i < rects.length(); i++) {
                JSONArray r = rects.getJSONArray(i);
                slots.add(new RectF((float) r.getDouble(0), (float) r.getDouble(1),
                        (float) r.getDouble(2), (float) r.getDouble(3)));
            }
            getAssets().open(FRAME_ASSET).close();
            hasFrame = true;
        } catch (IOException | JSONException e) {
            hasFrame = false;
        }
    }

    @Override
    public boolean isReady() {
        return super.isReady() && iconResId != 0 && hasFrame && photoCount > 0 && slots.size() == photoCount;
    }

    public boolean isAvailable() {
        return isReady();
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public List<RectF> getSlots() {
        return slots;
    }

    public int getIconResId() {
        return iconResId;
    }
}
