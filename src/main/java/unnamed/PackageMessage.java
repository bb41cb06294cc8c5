package unnamed;

/** Posted when the camera's sticker changes: the package now applied, or the "none" name. */
public class PackageMessage {

    public final String pkgName;

    public PackageMessage(String pkgName) {
        this.pkgName = pkgName;
    }
}
