package com.module.store.activity;

import com.library.base.BaseActivity;

/**
 * 商店资源详情基础activity
 */
public abstract class BaseStoreResDetailActivity extends BaseActivity{
}
