/*
 * Fetches the sticker catalogue on a background thread each time refresh is called, parses it into
 * a StickerNode and keeps the latest one in a volatile field that getCurrentSticker reads. Results
 * reach the listeners through a post to the main thread: onUpdate with the new node after a good
 * fetch, or onError with ERROR_NETWORK or ERROR_FORMAT after a failed one. A failure leaves the
 * catalogue that was kept before unchanged.
 */
package unnamed;

import com.library.utils.StreamUtils;
import com.library.utils.ThreadUtils;

import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fetches the camera's sticker catalogue (stickers.json) from the resource service and keeps the
 * last one; its listeners hear, on the main thread, the catalogue or the failure.
 */
public class StickerManager {

    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_FORMAT = 2;

    private static final StickerManager INSTANCE = new StickerManager();

    /**
     * Copy-on-write lets the loops on the main thread walk a snapshot while listeners are added or
     * removed from other threads.
     */
    private final CopyOnWriteArrayList<ResourceLoader.Listener<StickerNode>> listeners = new CopyOnWriteArrayList<>();
    private volatile StickerNode current;

    public static StickerManager getInstance() {
        return INSTANCE;
    }

    public void addListener(ResourceLoader.Listener<StickerNode> listener) {
        // A null listener is ignored, and a listener added twice is still notified only once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ResourceLoader.Listener<StickerNode> listener) {
        listeners.remove(listener);
    }

    /** The catalogue last fetched; null before the first one has come. */
    public StickerNode getCurrentSticker() {
        return current;
    }

    public void refresh() {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(StoreConfig.SERVER_URL + "stickers.json")
                            .openConnection();
                    String json;
                    // The stream is closed by the try, and the connection is disconnected in
                    // finally even when the read throws.
                    try (InputStream in = connection.getInputStream()) {
                        json = StreamUtils.readString(in);
                    } finally {
                        connection.disconnect();
                    }
                    final StickerNode node = StickerNode.parse(json);
                    // The node is stored before the post, so a listener that calls
                    // getCurrentSticker inside onUpdate sees the same node.
                    current = node;
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for (ResourceLoader.Listener<StickerNode> listener : listeners) {
                                listener.onUpdate(node, false);
                            }
                        }
                    });
                } catch (IOException e) {
                    // String.valueOf turns a null exception message into the text "null", so
                    // listeners always get a string.
                    fail(ERROR_NETWORK, String.valueOf(e.getMessage()));
                } catch (JSONException e) {
                    fail(ERROR_FORMAT, e.getMessage());
                }
            }
        });
    }

    private void fail(final int code, final String message) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (ResourceLoader.Listener<StickerNode> listener : listeners) {
                    listener.onError(code, message);
                }
            }
        });
    }
}
