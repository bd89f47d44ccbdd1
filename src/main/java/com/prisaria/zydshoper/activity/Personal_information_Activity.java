/*
 * Shows the personal information layout as a screen inside the app's shared base activity, with no
 * data loading or input handling.
 */
package com.prisaria.zydshoper.activity;

import android.os.Bundle;

import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.activity.base.BaseActivity;

public class Personal_information_Activity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_information_);
    }
}
