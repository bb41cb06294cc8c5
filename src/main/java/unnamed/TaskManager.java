package unnamed;

/** The downloads that the download engine runs. */
public interface TaskManager {

    /** Stops every download on its way. */
    void stopAll();
}
