package unnamed;

/** The catalogues that the resource service gives (stickers, the store). */
public class ResourceLoader {

    /**
     * Hears a catalogue: it has come (from the service or from what was kept) or it failed. Three
     * name pairs serve: onUpdate and onError lead to onSuccess and onFailure, which lead to
     * onStoreLoaded and onStoreError; each listener overrides the pair it uses.
     */
    public interface Listener<T> {
        default void onUpdate(T data, boolean fromCache) {
            onSuccess(data, fromCache);
        }

        default void onError(int code, String message) {
            onFailure(code, message);
        }

        default void onSuccess(T data, boolean fromCache) {
            onStoreLoaded(data, fromCache);
        }

        default void onFailure(int code, String message) {
            onStoreError(code, message);
        }

        default void onStoreLoaded(T data, boolean fromCache) {
        }

        default void onStoreError(int errorCode, String msg) {
        }
    }
}
