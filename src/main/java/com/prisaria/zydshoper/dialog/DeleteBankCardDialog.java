/*
 * Shows a full-screen confirmation popup over Access_bank_ardsActivity and dims that activity
 * while it is open. showPopwindow anchors the popup at the bottom of root_layout and starts
 * changeLightShow. Cancel, confirm and any other dismissal all lead to changeLightclose. Confirm
 * closes the popup and then calls the activity's prepareDelete. Both light methods rewrite only
 * the window alpha, so whichever animation runs last sets the final brightness.
 */
package com.prisaria.zydshoper.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.activity.Access_bank_ardsActivity;

public class DeleteBankCardDialog {
    /**
     * The activity must contain a view with id root_layout, which anchors the popup.
     */
    public static void showPopwindow(Context mContext, final Access_bank_ardsActivity activity) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popView = inflater.inflate(R.layout.pop_delete_bankcard, null);
        final PopupWindow window = new PopupWindow(popView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Focus lets the back key reach the popup, and outside touches plus the background
        // drawable let a tap outside close it.
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        window.setBackgroundDrawable(dw);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        TextView tvMoneyValue = (TextView) popView.findViewById(R.id.tv_money_value);
        ImageView btnCancel = (ImageView) popView.findViewById(R.id.iv_pop_cancel);
        Button btn_sure = (Button) popView.findViewById(R.id.btn_pop_sure);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLightclose(activity);
                window.dismiss();
            }
        });
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLightclose(activity);
                window.dismiss();
                // Unlike the change-card popup, here the popup is closed before the activity's
                // prepareDelete runs, so that call happens after the popup is gone.
                activity.prepareDelete();
            }
        });
        window.showAtLocation((View) activity.findViewById(R.id.root_layout), Gravity.BOTTOM, 0, 0);
        changeLightShow(activity);
        // Handles the back key and outside taps. After a button press the restore animation starts
        // a second time from 0.6.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeLightclose(activity);
                System.out.println("popWindow消失");
            }
        });
    }

    /**
     * Animates the window alpha from 1 to 0.6 over 200 ms. Each frame reapplies the LayoutParams
     * fetched once, so halfway through the alpha is near 0.8.
     */
    public static void changeLightShow(Activity act) {
        ValueAnimator animation = ValueAnimator.ofFloat(1f, 0.6f);
        animation.setDuration(200);
        animation.start();
        final Window window = act.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //取值 给FloatEvaluator用到
                lp.alpha = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                window.setAttributes(lp);
            }
        });
    }

    /**
     * Reverse animation, from 0.6 back to 1 over 200 ms.
     */
    public static void changeLightclose(Activity act) {
        ValueAnimator animation = ValueAnimator.ofFloat(0.6f, 1f);
        animation.setDuration(200);
        animation.start();
        final Window window = act.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //取值 给FloatEvaluator用到
                lp.alpha = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                window.setAttributes(lp);
            }
        });
    }
}
