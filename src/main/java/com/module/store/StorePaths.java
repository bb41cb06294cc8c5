package com.module.store;

import com.library.utils.StorageUtils;
import com.module.AppApplication;

/**
 * 资源存放地址
 */
public interface StorePaths {

    /**
     * 表情目录
     */
    String STICKER_DIR = StorageUtils.getDirPath(AppApplication.getInstance(), ".sticker");

    /**
     * 滤镜目录
     */
    String FILTER_DIR = StorageUtils.getDirPath(AppApplication.getInstance(), ".filter");

    /**
     * 模板目录
     */
    String TEMPLATE_DIR = StorageUtils.getDirPath(AppApplication.getInstance(), ".template");

    /**
     * 动态表情目录
     */
    String DYNAMIC_STICKER_DIR = StorageUtils.getDirPath(AppApplication.getInstance(), ".dynamic_sticker");

}
