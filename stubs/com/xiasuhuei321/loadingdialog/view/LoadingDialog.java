// Stand-in for the LoadingDialog library (not served by any registry): a small loading dialog,
// a spinner and a line of text, with only the members the app calls.
package com.xiasuhuei321.loadingdialog.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog extends Dialog {
    private final TextView text;
    private String successText = "加载成功";

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        text = new TextView(context);
        text.setText("加载中...");
        text.setGravity(Gravity.CENTER);
        layout.addView(text);
        setContentView(layout);
    }

    /** 加载时显示的文字 */
    public LoadingDialog setLoadingText(String loadingText) {
        text.setText(loadingText);
        return this;
    }

    /** 加载成功时的文字（本替身只保存它） */
    public LoadingDialog setSuccessText(String successText) {
        this.successText = successText;
        return this;
    }

    /** 关闭弹窗 */
    public void close() {
        dismiss();
    }
}
