/*
 * Counterpart of BaseActivity built on the support library's AppCompatActivity, with the same
 * mContext and mActivity fields and title bar helper.
 */
package com.prisaria.zydshoper.activity.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BaseFragmentActivity extends AppCompatActivity {
    protected Context mContext;
    protected Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
    }

    public void setTitleName(String name) {
        // Only has an effect once the layout holding the title bar views has been set.
        TitleBar.set(this, name);
    }
}
