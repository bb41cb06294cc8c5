package unnamed;

import com.library.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Builds and runs a catalogue request of the resource service: the catalogue of a sort key (also
 * called its task id), GET catalogue/KEY.json, with its timeouts; its listener hears the
 * catalogue (as a ShopNode) or the failure, on the thread that ran it.
 */
public class ScheduleBuilder extends ScheduledRequest {

    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_SERVICE = 2;

    private long connectTimeout;
    private long readTimeout;
    private int sortKey;
    @SuppressWarnings("rawtypes")
    private ResourceLoader.Listener listener;

    public ScheduleBuilder setConnectTimeout(long ms) {
        connectTimeout = ms;
        return this;
    }

    public ScheduleBuilder setReadTimeout(long ms) {
        readTimeout = ms;
        return this;
    }

    /** HTTP here has no timeout of its own for sending; the read timeout covers the answer. */
    public ScheduleBuilder setWriteTimeout(long ms) {
        return this;
    }

    public ScheduleBuilder setSortKey(int sortKey) {
        this.sortKey = sortKey;
        return this;
    }

    public ScheduleBuilder setTaskId(int taskId) {
        return setSortKey(taskId);
    }

    @SuppressWarnings("rawtypes")
    public ScheduleBuilder setListener(ResourceLoader.Listener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void execute() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    StoreConfig.SERVER_URL + "catalogue/" + sortKey + ".json").openConnection();
            connection.setConnectTimeout((int) connectTimeout);
            connection.setReadTimeout((int) readTimeout);
            try {
                int status = connection.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    listener.onError(ERROR_SERVICE, "HTTP " + status);
                    return;
                }
                try (InputStream in = connection.getInputStream()) {
                    listener.onUpdate(new ShopNode(sortKey, StreamUtils.readString(in)), false);
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            listener.onError(ERROR_NETWORK, String.valueOf(e.getMessage()));
        }
    }
}
