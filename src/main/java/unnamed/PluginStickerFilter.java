/*
 * Loads a sticker or beauty plugin package and exposes its icon, its parsed config.json and an
 * optional GPU filter class. load() runs after the package base has loaded. It resolves the icon
 * id, parses the config, and then builds a DexClassLoader over the plugin file to instantiate the
 * filter class named by a plugin string resource. Each step stops or skips on failure, and
 * isValid() decides later whether enough was loaded. parseConfig turns the JSON into a FaceData
 * holding one DynamicStickerData per entry in stickerList.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.library.gpuimage.GPUImageFilter;
import com.library.gpuimage.IPluginFilter;
import com.module.AppApplication;
import com.module.edit.utils.ResourceUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @info 贴纸、美颜的插件
 */
public class PluginStickerFilter extends PluginPackage implements PluginItem {

    private int iconResId; // 预览图icon
    private FaceData config; // 配置文件
    private String pluginPath;
    private GPUImageFilter filter; // 默认滤镜

    public PluginStickerFilter(String fileName) {
        super(fileName);
        // pluginPath is assigned before load() because load passes it to the class loader.
        this.pluginPath = fileName;
        load();
    }

    @Override
    protected void load() {
        super.load();

        if (!super.isValid()) {
            return; // 如果插件加载失败，直接返回
        }

        Resources resources = getResources(); // 得到该插件的Resource
        if (resources == null) {
            return;
        }

        AssetManager am = getAssets(); // 得到该插件的AssetManager
        if (am == null) {
            return;
        }

        // 读取配置文件
        try {
            // 寻找插件中icon的id
            iconResId = ResourceUtils.getIdentifier(resources, "icon", "drawable", getPackageName());
            // An exception from the icon lookup skips the config parse too, because both are in
            // the same try block.
            this.config = loadConfigFromAssets(am, "config.json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 加载插件内部的类 -- 用于加载滤镜
        DexClassLoader loader = createPluginLoader(AppApplication.getContext(), pluginPath);
        if (loader == null) {
            return;
        }

        try {
            // The class name is "filters." plus the plugin's string resource. The class needs a
            // public constructor that takes Resources, and it is kept only if it also implements
            // IPluginFilter.
            String clsName = "filters." + ResourceUtils.getString(resources, "sticker_addition_filter_class_name", getPackageName());
            Class<?> cls = loader.loadClass(clsName);
            Constructor<?> constructor = cls.getConstructor(Resources.class);
            GPUImageFilter pluginFilter = (GPUImageFilter) constructor.newInstance(getResources());
            if (pluginFilter instanceof IPluginFilter) {
                this.filter = pluginFilter;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    public FaceData getConfig() {
        return config;
    }

    @Override
    public boolean isValid() {
        // A plugin counts as usable only with a nonzero icon id and a config holding at least one
        // sticker. The filter class is optional.
        return super.isValid() && iconResId != 0
                && config != null && config.stickers != null && config.stickers.size() > 0;
    }

    @Override
    public int getIconResId() {
        return iconResId;
    }

    private DexClassLoader createPluginLoader(Context context, String pluginPath) {
        String libPath = context.getApplicationInfo().nativeLibraryDir;
        DexClassLoader pluginLoader = null;
        try {
            // Optimized dex output goes to the app's private "cache" directory. Native libraries
            // resolve from the host's library dir, and the host class loader is the parent, so
            // GPUImageFilter and IPluginFilter resolve to the host's classes. The method returns
            // null if construction throws.
            File dexOutputDir = context.getDir("cache", Context.MODE_PRIVATE);
            pluginLoader = new DexClassLoader(pluginPath, dexOutputDir.getAbsolutePath(), libPath,
                    context.getClassLoader());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pluginLoader;
    }

    private static FaceData loadConfigFromAssets(AssetManager am, String jsonName) throws IOException, JSONException {
        InputStream is = am.open(jsonName);
        return parseConfig(is);
    }

    public static FaceData parseConfig(InputStream is) throws IOException, JSONException {
        String text = com.library.utils.StreamUtils.readString(is);
        JSONObject json = new JSONObject(text);

        FaceData config = new FaceData();
        if (config.stickers == null) {
            config.stickers = new ArrayList<DynamicStickerData>();
        }

        // beautyLevel, audioPath, audioLooping, maxFaceCount and mirrorTexture are optional. The
        // getter calls for the other keys throw JSONException when a key is missing, which aborts
        // the whole parse. Defaults are beautyLevel 0, audioLooping false, maxFaceCount 5 and
        // mirrorTexture false.
        config.beautyLevel = json.optInt("beautyLevel", 0);
        JSONArray jsonArray = json.getJSONArray("stickerList");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject stickerJson = jsonArray.getJSONObject(i);
            DynamicStickerData data = new DynamicStickerData();
            JSONArray indexArray = stickerJson.getJSONArray("centerIndexList");
            data.centerIndexList = new int[indexArray.length()];
            for (int j = 0; j < indexArray.length(); j++) {
                data.centerIndexList[j] = indexArray.getInt(j);
            }

            data.offsetX = (float) stickerJson.getDouble("offsetX");
            data.offsetY = (float) stickerJson.getDouble("offsetY");
            data.baseScale = (float) stickerJson.getDouble("baseScale");
            data.startIndex = stickerJson.getInt("startIndex");
            data.endIndex = stickerJson.getInt("endIndex");
            data.width = stickerJson.getInt("width");
            data.height = stickerJson.getInt("height");
            data.totalFrames = stickerJson.getInt("frames");
            data.triggerType = stickerJson.getInt("action");
            data.folderName = stickerJson.getString("stickerName");
            data.frameDuration = stickerJson.getInt("duration");
            // Looping flags are true only for the exact value 1; 0, 2 or any other number gives
            // false.
            data.looping = stickerJson.getInt("stickerLooping") == 1;
            data.audioPath = stickerJson.optString("audioPath");
            data.audioLooping = stickerJson.optInt("audioLooping", 0) == 1;
            data.maxFaceCount = stickerJson.optInt("maxFaceCount", 5);
            data.mirrorTexture = stickerJson.optBoolean("mirrorTexture", false);
            config.stickers.add(data);
        }

        return config;
    }
}
