package unnamed;

/** OnReadyCallback under the name and method that the sticker bar uses. */
public abstract class DetectCallback implements OnReadyCallback {

    public abstract void onDetectFinished();

    @Override
    public void onReady() {
        onDetectFinished();
    }
}
