package com.library.utils;

/** The file helpers of FileUtil under the name that the face screen imports. */
public class FileUtils extends FileUtil {
}
