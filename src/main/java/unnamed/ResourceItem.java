package unnamed;

/** A resource package on the phone, as the local store keeps it. */
public interface ResourceItem {

    /** Whether the package could be read and holds what its kind needs. */
    boolean isReady();

    /** The store's id of the resource: its package name. */
    String getResId();

    /** The height, in pixels, at which an edit shows the resource; 0 when it has none. */
    int getEditHeight();
}
