package unnamed;

/** The dp and screen helpers under the name that the views import. */
public class ScreenUtils extends com.library.utils.DisplayUtils {
}
