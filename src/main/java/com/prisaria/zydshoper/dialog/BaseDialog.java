/*
 * Base for dialogs: a subclass supplies its content view in customPanel(), and the base places the
 * window by the stored gravity and size and routes dismissals to onDismissed().
 */
package com.prisaria.zydshoper.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 弹窗基类：内容由customPanel()给出，关闭后回调onDismissed()
 */
public abstract class BaseDialog extends Dialog {
    protected Context mContext;
    private final int gravity;
    private final int width;
    private final int height;

    /**
     * 底部弹出，宽度铺满，点击外部关闭
     */
    public BaseDialog(Context context, int theme, boolean flag) {
        // Bottom sheet style: full width, with the height wrapping the content.
        this(context, theme, Gravity.BOTTOM, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, 0);
        setCanceledOnTouchOutside(true);
    }

    public BaseDialog(Context context, int theme, int gravity, int width, int height, int flag) {
        super(context, theme);
        mContext = context;
        this.gravity = gravity;
        this.width = width;
        this.height = height;
        // Registered in the constructor; a subclass that calls setOnDismissListener itself
        // replaces this listener, and onDismissed() then stops being called.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDismissed();
            }
        });
    }

    protected abstract android.view.View customPanel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // onCreate runs on the first show, so customPanel() is called then, once per dialog
        // instance.
        setContentView(customPanel());
        Window window = getWindow();
        window.setGravity(gravity);
        window.setLayout(width, height);
    }

    /**
     * 弹窗关闭后调用（在dismiss()返回之后）
     */
    protected void onDismissed() {
    }

    public void setCancelableOnTouchMenuOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
    }
}
