package unnamed;

/** The dp helpers of com.library.utils.DisplayUtils under this package's name. */
public class DisplayUtils extends com.library.utils.DisplayUtils {
}
