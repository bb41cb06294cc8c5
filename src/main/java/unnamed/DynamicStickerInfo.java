package unnamed;

/** A camera sticker as its list shows it: its icon and its package. */
public interface DynamicStickerInfo {

    int getIconRes();

    String getPkgName();
}
