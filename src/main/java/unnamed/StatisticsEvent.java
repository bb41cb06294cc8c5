package unnamed;

/** Stand-in: the analytics events of Analytics under the name that its callers import. */
public class StatisticsEvent extends Analytics {

    private StatisticsEvent() {
        super(null);
    }
}
