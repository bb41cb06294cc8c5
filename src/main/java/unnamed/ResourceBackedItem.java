/*
 * An edit item that looks up its icon, frame drawables and edit and show sizes by name in the
 * resources of its pack's package when it is constructed. isReady reports whether each of those
 * lookups produced a usable value.
 */
package unnamed;

import android.content.res.Resources;

import com.module.edit.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class ResourceBackedItem extends PackItem implements EditItem {

    private List<Integer> resIds;
    private int editWidth;
    private int editHeight;
    private int iconResId;
    private int showWidth;
    private int showHeight;

    public ResourceBackedItem(String itemPackDir) {
        super(itemPackDir);
        loadResources();
    }

    @Override
    protected void loadResources() {
        super.loadResources();
        Resources r = getResources();
        // Without resources every field keeps its default, and iconResId 0 makes isReady false.
        if (r == null) {
            return;
        }

        // Any exception is swallowed, and the fields not yet reached keep their prior values.
        try {
            iconResId = ResourceUtils.getIdentifier(r, "icon", "drawable", getPackageName());

            String[] resNames = ResourceUtils.getStringArray(r, "res_arr", getPackageName());
            resIds = new ArrayList<Integer>();
            for (String name : resNames) {
                int id = ResourceUtils.getIdentifier(r, name, "drawable", getPackageName());
                // Names with no matching drawable give id 0 and are dropped, so resIds can be
                // shorter than the name array.
                if (id > 0) {
                    resIds.add(id);
                }
            }

            // Dimensions are truncated to int, so a size under 1 pixel becomes 0 and makes isReady
            // false.
            editWidth = (int) ResourceUtils.getDimension(r, "item_edit_size_width", getPackageName());
            editHeight = (int) ResourceUtils.getDimension(r, "item_edit_size_height", getPackageName());
            showWidth = (int) ResourceUtils.getDimension(r, "item_show_size_width", getPackageName());
            showHeight = (int) ResourceUtils.getDimension(r, "item_show_size_height", getPackageName());
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isReady() {
        // Every size must be positive and at least one drawable must resolve, so an empty res_arr
        // makes the item not ready.
        return super.isReady() && iconResId > 0 && resIds != null && resIds.size() > 0 && showWidth > 0 && showHeight > 0 && editWidth > 0 && editHeight > 0;
    }

    @Override
    public int getIconResId() {
        return iconResId;
    }

    @Override
    public List<Integer> getResIds() {
        return resIds;
    }

    @Override
    public int getEditWidth() {
        return editWidth;
    }

    @Override
    public int getEditHeight() {
        return editHeight;
    }
}
