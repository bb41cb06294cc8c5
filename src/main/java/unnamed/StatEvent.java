package unnamed;

/** Stand-in: the analytics events of Analytics under the name that its callers import. */
public class StatEvent extends Analytics {

    private StatEvent() {
        super(null);
    }
}
