package unnamed;

/** Asks the camera to drop the picture it holds and start its preview again. */
public class CameraResetEvent {
}
