package com.module.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.module.store.bean.CategoryBean;
import com.module.store.bean.CategoryResult;
import com.module.store.bean.ItemBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.ResourceServer;
import unnamed.ResourceLoader;
import unnamed.ShopNode;
import unnamed.StoreConfig;

@RunWith(RobolectricTestRunner.class)
public class ShopDataManagerTest {

    @Test
    public void invalidItemsAndEmptiedCategoriesAreDropped() {
        String valid = "{\"title\":\"Hat\",\"packageName\":\"p\",\"pluginVersion\":1,\"downloadUrl\":\"http://a\","
                + "\"storeImageUrl\":\"http://b\",\"iconImageUrl\":\"http://c\"}";
        String noIcon = valid.replace(",\"iconImageUrl\":\"http://c\"", "");
        CategoryResult result = new ShopNode(216, "{\"name\":\"store\",\"categories\":["
                + "{\"type\":\"DYNAMIC_STICKER\",\"title\":\"Camera\",\"items\":[" + valid + "," + noIcon + "]},"
                + "{\"type\":\"FILTER\",\"title\":\"Filters\",\"items\":[" + valid + "]}]}").getCategoryResult();
        assertEquals(1, result.categories.size());
        assertEquals(CategoryBean.CategoryType.DYNAMIC_STICKER, result.categories.get(0).type);
        assertEquals(1, result.categories.get(0).items.size());
        assertNull(new ShopNode(216, "{\"name\":\"store\",\"categories\":[]}").getCategoryResult());
    }

    @Test
    public void theStoreCatalogueComesFromTheServiceOrItsFailureIsTold() throws Exception {
        final List<Object> heard = new ArrayList<>();
        ShopDataManager.getInstance().addListener(new ResourceLoader.Listener<ShopNode>() {
            @Override
            public void onSuccess(ShopNode node, boolean fromCache) {
                heard.add(node);
            }

            @Override
            public void onFailure(int code, String message) {
                heard.add(code);
            }
        });
        ShopDataManager.getInstance().refresh();
        for (int i = 0; i < 250 && heard.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(List.of(1), heard);

        heard.clear();
        ResourceServer server = new ResourceServer(Uri.parse(StoreConfig.SERVER_URL).getPort(),
                new File("target/packages")).start();
        try {
            ShopDataManager.getInstance().refresh();
            for (int i = 0; i < 250 && heard.isEmpty(); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
        } finally {
            server.stop();
        }
        CategoryResult store = ShopDataManager.getInstance().getShopData().getCategoryResult();
        assertEquals(5, store.categories.size());
        ItemBean hat = (ItemBean) store.categories.get(4).items.get(0);
        assertEquals(StoreConfig.SERVER_URL + "packages/sticker_hat.apk", hat.downloadUrl);
    }
}
