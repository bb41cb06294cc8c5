package unnamed;

import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.module.AppApplication;

import java.io.File;
import java.lang.reflect.Method;

/**
 * A resource package: an APK file holding resources and assets (no code is run from it). load
 * reads its package name and opens its resources and assets; it is valid when they could be read.
 */
public class PluginPackage implements ResourceItem {

    private final String pkgPath;
    private String packageName;
    private AssetManager assets;
    private Resources resources;

    public PluginPackage(String pkgPath) {
        this.pkgPath = pkgPath;
    }

    protected void load() {
        if (pkgPath == null || !new File(pkgPath).isFile()) {
            return;
        }
        PackageInfo info = AppApplication.getInstance().getPackageManager().getPackageArchiveInfo(pkgPath, 0);
        if (info == null) {
            return;
        }
        try {
            AssetManager manager = AssetManager.class.newInstance();
            Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
            if ((Integer) addAssetPath.invoke(manager, pkgPath) == 0) {
                return;
            }
            Resources host = AppApplication.getInstance().getResources();
            resources = new Resources(manager, host.getDisplayMetrics(), host.getConfiguration());
            assets = manager;
            packageName = info.packageName;
        } catch (ReflectiveOperationException e) {
            // an AssetManager without addAssetPath can't open the package: it stays invalid
        }
    }

    public boolean isValid() {
        return resources != null;
    }

    @Override
    public boolean isReady() {
        return isValid();
    }

    @Override
    public String getResId() {
        return packageName;
    }

    public String getPkgName() {
        return packageName;
    }

    @Override
    public int getEditHeight() {
        return 0;
    }

    public String getPackageName() {
        return packageName;
    }

    public Resources getResources() {
        return resources;
    }

    public AssetManager getAssets() {
        return assets;
    }

    /** The package's assets, which hold its frames and its config. */
    public AssetManager getResourceRoot() {
        return assets;
    }

    public String getPkgPath() {
        return pkgPath;
    }
}
