package unnamed;

import com.module.AppApplication;

import camera.photo.beauty.editor.R;

/**
 * The resource service: its address (the setting store_url) and the sticker packs that the editor
 * gets on first use.
 */
public class StoreConfig {

    public static final String SERVER_URL = AppApplication.getInstance().getString(R.string.store_url);

    public static final String[] DEFAULT_STICKERS = {
            SERVER_URL + "packages/pack_hearts.apk"
    };
}
