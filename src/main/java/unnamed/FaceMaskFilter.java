package unnamed;

import android.content.Context;

/** FaceStickerFilter under the name that LookupFilterGroup uses for a package's base filter. */
public class FaceMaskFilter extends FaceStickerFilter {

    public FaceMaskFilter(Context context, PluginStickerFilter stickerFilter) {
        super(context, stickerFilter);
    }
}
