/*
 * Reads the catalogue JSON that the node holds into a CategoryResult: first the name and version,
 * then each category's type, title and items. A category's type picks the bean class that kindOf
 * maps it to, and items parses each element of the category's array with Gson as that class.
 * Invalid items are dropped before their category is checked, and invalid categories are dropped
 * before the result is checked. Text that does not parse, a root that is not an object, a missing
 * categories array or an invalid result all give null.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.module.store.bean.CategoryBean;
import com.module.store.bean.CategoryResult;
import com.module.store.bean.DynamiStickerItemBean;
import com.module.store.bean.FilterItemBean;
import com.module.store.bean.StickerItemBean;
import com.module.store.bean.TemplateItemBean;
import com.module.store.bean.UrlItemBean;
import com.module.store.bean.ValidatableBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's catalogue: categories of items, each item read as its category's kind (banner
 * links, stickers, filters, templates, camera stickers). Only valid items are kept, then only
 * valid categories; null when the catalogue itself is not valid.
 */
public class ShopNode extends ResourceNode {

    public ShopNode(int sortKey, String json) {
        super(sortKey, json);
    }

    public CategoryResult getCategoryResult() {
        try {
            JsonObject root = JsonParser.parseString(getJson()).getAsJsonObject();
            Gson gson = new Gson();
            CategoryResult result = new CategoryResult();
            // A missing name stays null and a missing version stays 0, so result.isValid decides
            // whether either is required.
            result.name = root.has("name") ? root.get("name").getAsString() : null;
            result.version = root.has("version") ? root.get("version").getAsInt() : 0;
            result.categories = new ArrayList<>();
            // getAsJsonArray gives null when the key is absent, so a catalogue without categories
            // returns null rather than an empty result.
            JsonArray categories = root.getAsJsonArray("categories");
            if (categories == null) {
                return null;
            }
            for (JsonElement element : categories) {
                JsonObject c = element.getAsJsonObject();
                CategoryBean category = new CategoryBean();
                // The type is read before the items because it chooses their class; a missing type
                // gives null here, kindOf then gives no class, and the category's items come out
                // empty.
                category.type = gson.fromJson(c.get("type"), CategoryBean.CategoryType.class);
                category.title = c.has("title") ? c.get("title").getAsString() : null;
                category.items = items(gson, category.type, c.getAsJsonArray("items"));
                if (category.isValid()) {
                    result.categories.add(category);
                }
            }
            return result.isValid() ? result : null;
        } catch (JsonSyntaxException | IllegalStateException e) {
            return null;
        }
    }

    /**
     * Always returns a new list, which is empty when the array is missing or the type maps to no
     * bean class.
     */
    private static List<ValidatableBean> items(Gson gson, CategoryBean.CategoryType type, JsonArray array) {
        List<ValidatableBean> items = new ArrayList<>();
        Class<? extends ValidatableBean> kind = kindOf(type);
        if (array == null || kind == null) {
            return items;
        }
        for (JsonElement element : array) {
            // A JSON null element comes back as null from Gson, so the null check skips it before
            // isValid is called.
            ValidatableBean item = gson.fromJson(element, kind);
            if (item != null && item.isValid()) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Maps each of the five known category types to its bean class; null or any other type gives
     * null, which makes items return an empty list.
     */
    private static Class<? extends ValidatableBean> kindOf(CategoryBean.CategoryType type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case BANNER:
                return UrlItemBean.class;
            case STICKER:
                return StickerItemBean.class;
            case FILTER:
                return FilterItemBean.class;
            case TEMPLATE:
                return TemplateItemBean.class;
            case DYNAMIC_STICKER:
                return DynamiStickerItemBean.class;
            default:
                return null;
        }
    }
}
