package unnamed;

import android.util.Log;

import com.bumptech.glide.load.Encoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A Glide encoder that copies an InputStream into an OutputStream using a buffer borrowed from
 * BufferPool. It returns true at end of stream and false on any IOException, logging only when
 * debug logging is enabled for the tag. The buffer is returned to the pool in finally on both
 * paths, and neither stream is closed here.
 */
public class InputStreamEncoder implements Encoder<InputStream> {

    @Override
    public boolean encode(InputStream data, OutputStream os) {
        byte[] buffer = BufferPool.getInstance().getBuffer();
        try {
            int read ;
            while ((read = data.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            if (Log.isLoggable("StreamEncoder", Log.DEBUG)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e);
            }
            return false;
        } finally {
            BufferPool.getInstance().releaseBuffer(buffer);
        }
    }

    @Override
    public String getId() {
        return "";
    }
}
