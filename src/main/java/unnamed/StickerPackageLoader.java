/*
 * Builds the editor's list of sticker packs. It first adds one READY bean for each sticker stored
 * locally, in the order LocalResManager gives them. It then adds one bean for each default package
 * URL whose download path is not among the local stickers' paths.
 */
package unnamed;

import com.module.db.StickerEntity;
import com.module.edit.bean.StickerPackageDataBean;
import com.module.store.LocalResManager;
import com.module.store.ResDownloadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's sticker packs: those on the phone, ready, then the default ones of the resource
 * service that are not on the phone yet, to download.
 */
public class StickerPackageLoader {

    public List<StickerPackageDataBean> loadPackages() {
        List<StickerPackageDataBean> packages = new ArrayList<>();
        List<String> localPaths = new ArrayList<>();
        for (StickerEntity entity : LocalResManager.getInstance().getStickers()) {
            StickerPackageDataBean bean = new StickerPackageDataBean();
            bean.pkgName = entity.getResId();
            bean.statName = entity.getResId();
            bean.plugin = entity.getResource();
            bean.status = StickerPackageDataBean.TYPE.READY;
            packages.add(bean);
            // The local paths are collected so the defaults below can be matched against them.
            localPaths.add(entity.getLocalPath());
        }
        for (String url : StoreConfig.DEFAULT_STICKERS) {
            // Compares the path that a download of this URL would use with the paths already
            // stored, so a default pack that is already downloaded is not listed twice.
            if (localPaths.contains(ResDownloadManager.getLocalPath(LocalResManager.ResType.STICKER, url))) {
                continue;
            }
            // For example, SERVER_URL + "packages/pack_hearts.apk" gives "pack_hearts.apk" after
            // the last slash, then "pack_hearts", and its icon becomes SERVER_URL +
            // "icons/pack_hearts.png".
            String name = url.substring(url.lastIndexOf('/') + 1).replace(".apk", "");
            StickerPackageDataBean bean = new StickerPackageDataBean();
            bean.pkgName = name;
            bean.statName = name;
            bean.resId = url;
            bean.iconUrl = StoreConfig.SERVER_URL + "icons/" + name + ".png";
            packages.add(bean);
        }
        return packages;
    }
}
