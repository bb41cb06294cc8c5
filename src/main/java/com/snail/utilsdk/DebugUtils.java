package com.snail.utilsdk;

/**
 * Whether this is a debug build, which writes extra logs. This build is a release.
 */
public class DebugUtils {

    public static boolean isDebug() {
        return false;
    }
}
