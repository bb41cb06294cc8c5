/*
 * A lookup filter whose lookup-table bitmap is decoded from the stored path when the filter is
 * initialized, not when it is constructed.
 */
package unnamed;

import com.library.gpuimage.GPUImageLookupFilter;
import com.library.utils.BitmapUtils;

/**
 * GPUImage查找滤镜
 * <p>
 * 初始化时从给定路径加载查找表位图。
 */
public class AssetLookupFilter extends GPUImageLookupFilter {

    private String lookupPath;

    public AssetLookupFilter(String assetPath) {
        super();
        this.lookupPath = assetPath;
    }

    @Override
    public void onInit() {
        super.onInit();
        setBitmap(BitmapUtils.decodeBitmap(lookupPath));
    }
}
