package unnamed;

/** OnReadyCallback under the method that the gallery's face check uses. */
public interface FaceCheckCallback extends OnReadyCallback {

    void checkFaceDetectResult();

    @Override
    default void onReady() {
        checkFaceDetectResult();
    }
}
