package unnamed;

/** FaceTask under the name that its callers use. */
public class ImagePicker extends FaceTask {

    private ImagePicker() {
    }
}
