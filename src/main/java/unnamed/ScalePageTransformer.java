package unnamed;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScalePageTransformer implements ViewPager.PageTransformer {
    /**
     * Shared instance, since the transformer holds no state.
     */
    public static final ViewPager.PageTransformer INSTANCE = new ScalePageTransformer();

    @Override
    public void transformPage(View page, float position) {
        // Every page gets the same near-1 scale; position is ignored.
        page.setScaleX(0.999f);
    }
}
