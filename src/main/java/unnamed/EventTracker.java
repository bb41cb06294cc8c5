package unnamed;

/** Stand-in: the analytics events of Analytics under the name that its callers import. */
public class EventTracker extends Analytics {

    private EventTracker() {
        super(null);
    }
}
