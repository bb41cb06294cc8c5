package com.library.utils;

/** The thread helpers of ThreadUtils under the name that the face studio imports. */
public class ThreadUtil extends ThreadUtils {
}
