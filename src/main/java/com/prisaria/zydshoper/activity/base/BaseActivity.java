/*
 * Base for plain Activity screens, giving subclasses the activity as mContext and mActivity plus
 * the shared title bar.
 */
package com.prisaria.zydshoper.activity.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class BaseActivity extends Activity {
    protected Context mContext;
    protected Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields stay null until this runs.
        mContext = this;
        mActivity = this;
    }

    /**
     * 设置标题栏文字，返回键关闭页面
     */
    public void setTitleName(String name) {
        TitleBar.set(this, name);
    }
}
