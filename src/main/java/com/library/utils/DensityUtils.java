package com.library.utils;

/** The dp helpers of DisplayUtils under the name that some views import. */
public class DensityUtils extends DisplayUtils {
}
