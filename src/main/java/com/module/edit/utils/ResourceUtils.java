package com.module.edit.utils;

import android.content.res.Resources;

/**
 * Reads a resource package's values by name. Each call throws Resources.NotFoundException when the
 * package has no value of that name.
 */
public class ResourceUtils {

    /** The id of the named resource of the type in the package; 0 when there is none. */
    public static int getIdentifier(Resources resources, String name, String type, String packageName) {
        return resources.getIdentifier(name, type, packageName);
    }

    public static String getString(Resources resources, String name, String packageName) {
        return resources.getString(require(resources, name, "string", packageName));
    }

    public static String[] getStringArray(Resources resources, String name, String packageName) {
        return resources.getStringArray(require(resources, name, "array", packageName));
    }

    public static float getDimension(Resources resources, String name, String packageName) {
        return resources.getDimension(require(resources, name, "dimen", packageName));
    }

    private static int require(Resources resources, String name, String type, String packageName) {
        int id = resources.getIdentifier(name, type, packageName);
        if (id == 0) {
            throw new Resources.NotFoundException(type + "/" + name + " in " + packageName);
        }
        return id;
    }
}
