/*
 * Shows a full-screen confirmation popup over Access_bank_ardsActivity and dims that activity's
 * window while it is open. showPopwindow shows the popup at the bottom of root_layout and then
 * calls changeLightShow. The cancel button, the confirm button and the dismiss listener each call
 * changeLightclose to bring alpha back to 1. Only confirm reaches the activity, through
 * changeBankCard, before the popup closes. The two light methods touch nothing but the window's
 * LayoutParams, so the animation that runs last decides the final alpha.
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

public class ChangeBankCardDialog {
    /**
     * The activity must hold a view with id root_layout, since the popup is anchored to it.
     */
    public static void showPopwindow(Context mContext, final Access_bank_ardsActivity activity) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popView = inflater.inflate(R.layout.pop_change_bankcard, null);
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
                // changeBankCard runs first, so the activity acts while the popup is still
                // showing, and only then does dimming end and the popup close.
                activity.changeBankCard();
                changeLightclose(activity);
                window.dismiss();
            }
        });
        window.showAtLocation((View) activity.findViewById(R.id.root_layout), Gravity.BOTTOM, 0, 0);
        changeLightShow(activity);
        // Covers dismissals by back key or outside tap. After a button press it starts a second
        // restore animation from 0.6 to 1.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeLightclose(activity);
                System.out.println("popWindow消失");
            }
        });
    }

    /**
     * Animates the window alpha from 1 to 0.6 over 200 ms and writes each frame's value into the
     * LayoutParams fetched once, so halfway through the alpha is near 0.8.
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
     * Reverse animation, from 0.6 back to 1 over 200 ms, using the same per-frame write into the
     * cached LayoutParams.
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
