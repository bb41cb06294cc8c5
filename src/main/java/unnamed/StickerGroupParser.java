package unnamed;

import com.module.camera.bean.ImageDynamicStickerBean;
import com.module.camera.bean.StickerPackBean;
import com.module.store.LocalResManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the sticker catalogue into the panel's pages: one per group, each sticker with its name,
 * icon address, package address and package name, ready when its package is on the phone; with
 * withNone, each page starts with the "none" sticker that clears.
 */
public class StickerGroupParser {

    public static List<StickerPackBean> parse(StickerNode node, boolean withNone) {
        List<StickerPackBean> pages = new ArrayList<>();
        if (node == null) {
            return pages;
        }
        for (StickerNode.Group group : node.groups) {
            List<ImageDynamicStickerBean> stickers = new ArrayList<>();
            if (withNone) {
                stickers.add(new ImageDynamicStickerBean(ImageDynamicStickerBean.STYLE.NOT_USE));
            }
            for (int i = 0; i < group.stickers.size(); i++) {
                StickerNode.Sticker s = group.stickers.get(i);
                boolean local = LocalResManager.getInstance().exists(LocalResManager.ResType.DYNAMIC_STICKER, s.pkgName);
                stickers.add(new ImageDynamicStickerBean(true, s.iconUrl, s.name, s.url, s.pkgName, i,
                        local ? ImageDynamicStickerBean.TYPE.READY : ImageDynamicStickerBean.TYPE.NO_READY));
            }
            pages.add(new StickerPackBean(group.name, stickers));
        }
        return pages;
    }
}
