/*
 * Puts the title text in place and makes the back view finish the activity, for both base activity
 * classes.
 */
package com.prisaria.zydshoper.activity.base;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.prisaria.zydshoper.R;

/**
 * 标题栏（layout/title_bar）
 */
class TitleBar {
    static void set(final Activity activity, String name) {
        TextView title = (TextView) activity.findViewById(R.id.title_bar_name);
        // Each view is optional: a layout without it simply skips that part.
        if (title != null) {
            title.setText(name);
        }
        View back = activity.findViewById(R.id.title_bar_back);
        if (back != null) {
            // A later call replaces this listener rather than adding a second one.
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }
}
