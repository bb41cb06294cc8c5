package unnamed;

/** The camera's helpers; saving to the gallery is MediaStoreHelper's. */
public class CameraUtils extends MediaStoreHelper {
}
