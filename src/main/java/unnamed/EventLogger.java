package unnamed;

/** Stand-in: the analytics events of Analytics under the name that its callers import. */
public class EventLogger extends Analytics {

    private EventLogger() {
        super(null);
    }
}
