package unnamed;

/** ToastUtils under a second name. */
public class ToastUtil extends ToastUtils {
}
