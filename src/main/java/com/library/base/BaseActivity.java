package com.library.base;

import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import unnamed.Analytics;
import unnamed.PageNameProvider;

/**
 * The screens' base: each time a screen shows, its name goes to analytics. The name is
 * getStatisticsName(), which is getPageName() unless the screen says otherwise, or, when that is
 * empty, getTopBarTitle().
 */
public class BaseActivity extends AppCompatActivity implements PageNameProvider {

    @Override
    public String getPageName() {
        return getClass().getSimpleName();
    }

    public String getTopBarTitle() {
        return null;
    }

    public String getStatisticsName() {
        return getPageName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String name = getStatisticsName();
        if (TextUtils.isEmpty(name)) {
            name = getTopBarTitle();
        }
        if (!TextUtils.isEmpty(name)) {
            Analytics.page(name);
        }
    }
}
