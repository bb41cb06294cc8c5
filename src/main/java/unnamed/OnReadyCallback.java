package unnamed;

/** Told, on FaceTask's thread, that face detection has finished; FaceDetector holds the result. */
public interface OnReadyCallback {

    void onReady();
}
