package com.library.utils;

/** The thread helpers of ThreadUtils under the name that the sticker bar imports. */
public class TaskExecutor extends ThreadUtils {
}
