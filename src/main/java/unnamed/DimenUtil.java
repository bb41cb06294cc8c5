package unnamed;

/** The sp helper of DisplayUtils under the name that the face studio imports. */
public class DimenUtil extends com.library.utils.DisplayUtils {
}
