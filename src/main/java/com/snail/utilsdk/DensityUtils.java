package com.snail.utilsdk;

/** The dp helpers of DisplayUtils under the util SDK's name. */
public class DensityUtils extends com.library.utils.DisplayUtils {
}
