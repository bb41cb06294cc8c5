package unnamed;

/** Posted when a resource package is chosen somewhere: its package name. */
public class SelectEvent {

    private final String text;

    public SelectEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
