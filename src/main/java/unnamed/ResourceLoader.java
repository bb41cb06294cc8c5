package unnamed;

/** The catalogues that the resource service gives (stickers, the store). */
public class ResourceLoader {

    /**
     * Hears a catalogue: it has come (from the service or from what was kept) or it failed. The
     * loaders call onUpdate and onError; the sticker panel answers onStoreLoaded and onStoreError,
     * which they lead to unless overridden.
     */
    public interface Listener<T> {
        default void onUpdate(T data, boolean fromCache) {
            onStoreLoaded(data, fromCache);
        }

        default void onError(int code, String message) {
            onStoreError(code, message);
        }

        default void onStoreLoaded(T data, boolean fromCache) {
        }

        default void onStoreError(int errorCode, String msg) {
        }
    }
}
