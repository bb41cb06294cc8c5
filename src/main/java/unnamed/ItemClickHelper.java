package unnamed;

/** Row taps of the app's lists: the listener of BaseRecyclerAdapter under a second name. */
public class ItemClickHelper {

    public interface OnItemClickListener extends BaseRecyclerAdapter.OnItemClickListener {
    }
}
