/*
 * Exit-confirmation dialog built on BaseDialog with two buttons. A click only records which button
 * was pressed and dismisses the dialog; the action runs later in onDismissed, which reads that
 * record. Exit stores an empty user_id, starts LoginActivity and finishes the host. Cancel does
 * nothing beyond closing the dialog.
 */
package com.prisaria.zydshoper.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.activity.LoginActivity;
import com.prisaria.zydshoper.activity.MainActivity;
import com.prisaria.zydshoper.utils.SharePreUtil;

public class ExitScoreDialog extends BaseDialog implements View.OnClickListener {

    private Button btn_exit;
    private Button btn_cancel;
    private View view;

    /**
     * The theme argument is ignored; Theme_Light_NoTitleBar is always passed to the superclass.
     */
    public ExitScoreDialog(Context context, int theme) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, 1);
        setCancelableOnTouchMenuOutside(false);
    }

    @Override
    protected View customPanel() {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_exit, null);
        btn_exit = (Button) linearLayout.findViewById(R.id.btn_exit);
        btn_cancel = (Button) linearLayout.findViewById(R.id.btn_cancel);
        btn_exit.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        return linearLayout;
    }

    @Override
    public void onClick(View v) {
        view = v;
        dismiss();
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        if (view != null) {
            if (R.id.btn_cancel == view.getId()) {
            } else if (R.id.btn_exit == view.getId()) {
                // mContext must be a MainActivity, or the casts below throw ClassCastException.
                // The stored user_id is overwritten before the login screen starts and the current
                // screen finishes.
                SharePreUtil.SetShareString(mContext, "user_id", "");
                ((MainActivity) mContext).startActivity(new Intent(((MainActivity) mContext), LoginActivity.class));
                ((MainActivity) mContext).finish();
            }
        }
        // Clearing the record means a later dismissal that no button caused takes no action.
        view = null;
    }
}
