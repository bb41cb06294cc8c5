/*
 * A filter chain for face effects, built in one of two ways. The first builds it from a loaded
 * PluginStickerFilter, using a FaceMaskFilter base plus the plugin's own filter if it has one. The
 * second builds it from a resource directory, using a LandmarkStickerFilter base plus an optional
 * lookup filter file inside that directory. Both constructors read the beauty intensity from the
 * config when one is present, and otherwise leave it at 0.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.module.filter.base.FilterChain;

import java.io.File;

public class LookupFilterGroup extends FilterChain {

    private int intensity;  // 默认美颜强度
    private String filterName; // 滤镜名称

    public LookupFilterGroup(Context context, PluginStickerFilter sticker) {
        // 设置滤镜名称
        filterName = sticker.getPackageName();
        // 最底端的滤镜默认就是FaceMaskFilter
        setBaseFilter(new FaceMaskFilter(context, sticker));

        if (sticker.getFilter() != null) {
            addFilter(sticker.getFilter());
        }

        // 美颜强度
        if (sticker.getConfig() != null) {
            // This constructor is the only place filterName is set; the path-based constructor
            // leaves it null.
            intensity = sticker.getConfig().beautyLevel;
        }
    }

    public LookupFilterGroup( Context context, String resPath, String lookupFileName) {
        File file = new File(resPath);
        // Returning early leaves the chain with no base filter and an intensity of 0, so callers
        // should expect an empty group after this toast.
        if (!file.exists()) {
            Toast.makeText(context, "missing res", Toast.LENGTH_SHORT).show();
            return;
        }

        LandmarkStickerFilter landmarkFilter = new LandmarkStickerFilter(context, resPath);
        setBaseFilter(landmarkFilter);

        // The lookup file is optional. Without it the chain holds only the landmark base filter.
        File lookupFile = new File(resPath + "/" + lookupFileName);
        if (lookupFile.exists()) {
            addFilter(new AssetLookupFilter(lookupFile.getAbsolutePath()));
        } else {
            Toast.makeText(context, "no lookup filter", Toast.LENGTH_SHORT).show();
        }

        if (landmarkFilter.getConfig() != null) {
            intensity = landmarkFilter.getConfig().beautyLevel;
        }

        Toast.makeText(context, "loaded", Toast.LENGTH_SHORT).show();
    }

    public String getFilterName() {
        return filterName;
    }

    public int getIntensity() {
        return intensity;
    }
}
