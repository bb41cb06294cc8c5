package unnamed;

/** A catalogue request of the resource service, ready to go: execute (or start) fetches it. */
public abstract class ScheduledRequest {

    public abstract void execute();

    public void start() {
        execute();
    }
}
