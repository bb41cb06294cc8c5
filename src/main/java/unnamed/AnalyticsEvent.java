package unnamed;

/** Stand-in: the analytics events of Analytics under the name that its callers import. */
public class AnalyticsEvent extends Analytics {

    private AnalyticsEvent() {
        super(null);
    }
}
