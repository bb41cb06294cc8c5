package unnamed;

/** FaceTask under the name that its callers use. */
public class FaceDetectEngine extends FaceTask {

    private FaceDetectEngine() {
    }
}
