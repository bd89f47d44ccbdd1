/*
 * Shows a full-screen popup, anchored at the bottom, that lets the user pick one of three base-URL
 * slots, and dims the host activity's window while it is open. showPopwindow inflates the
 * url_select layout and wires its controls. Each option stores its index under the "URL_BASE"
 * preference and then calls HandlerCode.getBaseUrl(). Cancel and confirm close the popup without
 * storing anything. changeLightShow and changeLightclose each run a 200 ms ValueAnimator that
 * rewrites the window alpha on every frame: the first runs right after the popup is shown, the
 * second on every close path including the dismiss listener.
 */
package com.prisaria.zydshoper.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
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
import com.prisaria.zydshoper.application.App;
import com.prisaria.zydshoper.utils.HandlerCode;
import com.prisaria.zydshoper.utils.SharePreUtil;

public class UrlSelectDialog {
    public static void showPopwindow(final Context context,final Activity activity){



        //引入window弹窗布局
        View popView = ((LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.url_select, null);
        // MATCH_PARENT in both directions makes the popup cover the whole screen, so the
        // translucent background drawable below fills everything the layout does not.
        final PopupWindow window = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //设置焦点
        window.setFocusable(true);

        // Closes by back press or outside touch bypass the click handlers below, so for those only
        // the dismiss listener restores brightness.
        window.setOutsideTouchable(true);

        //设置背景颜色
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        window.setBackgroundDrawable(dw);

        //设置弹窗的渐入渐出动画
        window.setAnimationStyle(R.style.mypopwindow_anim_style);

        TextView tv_url_one=(TextView) popView.findViewById(R.id.tv_url_one);
        TextView tv_url_two=(TextView) popView.findViewById(R.id.tv_url_two);
        TextView  tv_url_three=(TextView) popView.findViewById(R.id.tv_url_three);

        tv_url_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("dove","url切换----0");
                // Index 0, 1 or 2 is written to the "URL_BASE" int preference through App.mContext
                // rather than the passed context, and the write happens before
                // HandlerCode.getBaseUrl() is called.
                SharePreUtil.SetShareInt(App.mContext,"URL_BASE",0);
                HandlerCode.getBaseUrl();
                // Brightness is restored here and again by the dismiss listener that
                // window.dismiss() triggers, so two 0.6-to-1 animations run back to back; both end
                // at alpha 1.
                changeLightclose(activity);
                window.dismiss();
            }
        });
        tv_url_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("dove","url切换----1");
                SharePreUtil.SetShareInt(App.mContext,"URL_BASE",1);
                HandlerCode.getBaseUrl();
                changeLightclose(activity);
                window.dismiss();
            }
        });
        tv_url_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("dove","url切换----2");
                SharePreUtil.SetShareInt(App.mContext,"URL_BASE",2);
                HandlerCode.getBaseUrl();
                changeLightclose(activity);
                window.dismiss();
            }
        });



        //设置监听事件
        ImageView btnCancel = (ImageView) popView.findViewById(R.id.iv_pop_cancel);
        Button btn_sure=(Button) popView.findViewById(R.id.btn_pop_sure);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLightclose(activity);
                window.dismiss();
            }
        });
        // Confirm behaves like cancel: the choice was already stored by the option click, so it
        // only restores brightness and closes.
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLightclose(activity);
                window.dismiss();
            }
        });

        // The activity's layout must contain a view with id root_layout, whose window the popup is
        // attached to at the bottom with no offset.
        window.showAtLocation((View) activity.findViewById(R.id.root_layout), Gravity.BOTTOM, 0, 0);

        changeLightShow(activity);

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                changeLightclose(activity);
                System.out.println("popWindow消失");
            }
        });
    }
    //屏幕变暗，透明度1~0.6
    public static void changeLightShow(final Activity activity ){
        // Worked example: at animated fraction 0.5 the value is 1 - 0.5 × 0.4 = 0.8, which becomes
        // the window alpha for that frame.
        ValueAnimator animation = ValueAnimator.ofFloat(1f, 0.6f);//值从1-0.6
        animation.setDuration(200);
        animation.start();
        // The LayoutParams object is fetched once and changed in place on each frame;
        // setAttributes is called again each time so the new alpha is applied to the window.
        final Window window = activity.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        animation.addUpdateListener (new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.alpha = (float) valueAnimator.getAnimatedValue();
                window.setAttributes(lp);
            }
        });

    }
    //屏幕恢复，透明度0.6~1
    public static void changeLightclose(final Activity activity ){
        // Mirror of changeLightShow, running from 0.6 back to 1, so calling it on a window that
        // was never dimmed briefly drops alpha to 0.6 before returning to 1.
        ValueAnimator animation = ValueAnimator.ofFloat(0.6f, 1f);//值从0.6-1
        animation.setDuration(200);
        animation.start();
        final Window window = activity.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        animation.addUpdateListener (new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.alpha = (float) valueAnimator.getAnimatedValue();
                window.setAttributes(lp);
            }
        });

    }
}
