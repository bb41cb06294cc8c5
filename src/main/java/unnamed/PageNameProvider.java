package unnamed;

/** A screen that names itself for the analytics reports. */
public interface PageNameProvider {

    String getPageName();
}
