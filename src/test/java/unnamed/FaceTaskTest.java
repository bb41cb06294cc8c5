package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ai.landmark.FaceDetector;
import com.ai.landmark.FaceResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceTaskTest {

    private static Bitmap picture(boolean withFace) {
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(40, 90, 160));
        if (withFace) {
            Paint skin = new Paint();
            skin.setColor(Color.rgb(224, 172, 140));
            new Canvas(picture).drawOval(150, 60, 250, 200, skin);
        }
        return picture;
    }

    /** Detects as the face studio does and returns how often the callback came. */
    private static int detect(Bitmap picture) throws InterruptedException {
        final AtomicInteger calls = new AtomicInteger();
        FaceTask.getInstance().setTimeout(1000).setCallback(new OnReadyCallback() {
            @Override
            public void onReady() {
                calls.incrementAndGet();
            }
        }).setShowLoading(false).start();
        FaceTask.getInstance().init(RuntimeEnvironment.getApplication(), 0, picture.getWidth(), picture.getHeight());
        FaceTask.getInstance().setImage(picture);
        Thread.sleep(1500);
        FaceTask.getInstance().release();
        FaceTask.getInstance().release();
        return calls.get();
    }

    @Test
    public void theFaceOfAPhotoIsFoundAndAPhotoWithoutOneHasNone() throws Exception {
        assertEquals(1, detect(picture(true)));
        FaceResult face = FaceDetector.getInstance().getFace(0);
        Rect expected = new Rect(150, 60, 250, 200);
        assertTrue(face.rect + " around the face", Math.abs(face.rect.left - expected.left) < 8
                && Math.abs(face.rect.top - expected.top) < 8 && Math.abs(face.rect.right - expected.right) < 8
                && Math.abs(face.rect.bottom - expected.bottom) < 8);

        assertEquals(1, detect(picture(false)));
        assertNull(FaceDetector.getInstance().getFace(0));
    }
}
