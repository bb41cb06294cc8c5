package unnamed;

/** The face studio's cache of results: the folder of AppPaths. */
public interface PathConfig {

    String cacheDir = AppPaths.FACE_DIR;
}
