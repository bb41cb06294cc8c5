package unnamed;

/** PluginPackage under the names that the sticker packs use: loadResources, isReady. */
public class PackItem extends PluginPackage {

    public PackItem(String itemPackDir) {
        super(itemPackDir);
    }

    protected void loadResources() {
        load();
    }
}
