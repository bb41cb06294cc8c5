package com.snail.utilsdk;

/** The file helpers of FileUtil under the util SDK's name. */
public class FileUtils extends com.library.utils.FileUtil {
}
