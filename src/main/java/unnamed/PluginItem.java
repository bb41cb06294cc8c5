package unnamed;

/** A plugin package with an icon: a DynamicStickerInfo whose icon is getIconResId. */
public interface PluginItem extends DynamicStickerInfo {

    int getIconResId();

    @Override
    default int getIconRes() {
        return getIconResId();
    }
}
