package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/** The pictures that the tests show the cameras and put in the phone's gallery. */
public final class Pictures {

    public static final int SKIN = Color.rgb(240, 200, 160);

    private Pictures() {
    }

    /** A blue wall, 120 by 160, with a face on it (an upright skin-toned oval) or without. */
    public static Bitmap photo(boolean withFace) {
        Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(60, 120, 220));
        if (withFace) {
            Paint skin = new Paint();
            skin.setColor(SKIN);
            new Canvas(photo).drawOval(35, 40, 85, 105, skin);
        }
        return photo;
    }
}
