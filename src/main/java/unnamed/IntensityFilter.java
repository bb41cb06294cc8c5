package unnamed;

import android.content.Context;

/** BeautyFilter under the name that the sticker bar uses. */
public class IntensityFilter extends BeautyFilter {

    public IntensityFilter(Context context, int level) {
        super(context, level);
    }
}
