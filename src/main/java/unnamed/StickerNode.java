/*
 * Parses stickers.json into groups of stickers with org.json. The root's groups array, each
 * group's name and stickers array, and each sticker's pkgName, name and url are required. If any
 * of them is missing, JSONException is thrown and no node is returned; only icon is optional.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera's sticker catalogue, as the resource service gives it (stickers.json): groups of
 * stickers, each with its package name, name, icon address and package address.
 */
public class StickerNode {

    public static class Sticker {
        public String pkgName;
        public String name;
        public String iconUrl;
        public String url;
    }

    public static class Group {
        public String name;
        public List<Sticker> stickers = new ArrayList<>();
    }

    /**
     * Groups keep their order from the file; only parse fills this list.
     */
    public final List<Group> groups = new ArrayList<>();

    public static StickerNode parse(String json) throws JSONException {
        StickerNode node = new StickerNode();
        JSONArray groups = new JSONObject(json).getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject g = groups.getJSONObject(i);
            Group group = new Group();
            group.name = g.getString("name");
            JSONArray stickers = g.getJSONArray("stickers");
            for (int j = 0; j < stickers.length(); j++) {
                JSONObject s = stickers.getJSONObject(j);
                Sticker sticker = new Sticker();
                sticker.pkgName = s.getString("pkgName");
                sticker.name = s.getString("name");
                // A missing icon leaves iconUrl null instead of failing the whole parse.
                sticker.iconUrl = s.optString("icon", null);
                sticker.url = s.getString("url");
                group.stickers.add(sticker);
            }
            node.groups.add(group);
        }
        return node;
    }
}
