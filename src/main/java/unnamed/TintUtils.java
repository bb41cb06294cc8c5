/*
 * Tints drawables through DrawableCompat's wrapper. tintImage first mutates the view's current
 * drawable, so the tint does not reach others sharing its state; a null drawable throws.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.ImageView;

public class TintUtils {

    public static Drawable tint(Drawable d, @ColorInt int color) {
        d = DrawableCompat.wrap(d);
        DrawableCompat.setTint(d, color);
        return d;
    }

    public static void tintImage(ImageView imageView, @ColorInt int color) {
        imageView.setImageDrawable(tint(imageView.getDrawable().mutate(), color));
    }
}
