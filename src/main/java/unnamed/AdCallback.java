package unnamed;

/** Stand-in: what a screen does when the ad of a placement closes; the ad stand-in shows none. */
public class AdCallback {

    public interface Listener {
        void onClosed();
    }

    final Listener listener;
    final int placement;

    public AdCallback(Listener listener, int placement) {
        this.listener = listener;
        this.placement = placement;
    }
}
