/*
 * Shows a full-screen confirmation popup with a recipient name, phone and formatted amount; on
 * confirm it hands the purchase to the hosting SendPActivity through buyP. showPopwindow inflates
 * pop_send_pbe, fills the texts and wires a close icon plus cancel and sure buttons. It then
 * anchors the popup on the activity's root_layout view and dims the window. changeLightShow and
 * changeLightclose animate the window alpha between 1 and 0.6 over 200 ms. Each close path
 * restores alpha before dismiss, and the dismiss listener restores it again.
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
import com.prisaria.zydshoper.activity.SendPActivity;
import com.prisaria.zydshoper.utils.HandlerCode;

public class SendPbDialog {


    /**
     * tid, money and imgStr are final because the sure listener forwards them unchanged to buyP.
     * The raw money string goes to buyP, not the formatted text shown on screen. The activity must
     * be a SendPActivity: the cast happens only when sure is tapped, and it throws
     * ClassCastException then if the activity is another type.
     */
    public static void showPopwindow(Context context, final Activity activity, final String tid, final String money, final String imgStr, String name, String phone) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popView = inflater.inflate(R.layout.pop_send_pbe, null);
        final PopupWindow window = new PopupWindow(popView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置按钮关闭Pop
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        // 这里设置显示PopuWindow之后在外面点击是否有效。如果为false的话，那么点击PopuWindow外面并不会关闭PopuWindow。
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // The 0xB0000000 colour is black with alpha byte 176 of 255, so the full-screen backdrop
        // is about 69% opaque.
        window.setBackgroundDrawable(dw);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);  //设置动画

        TextView tv_pop_name = (TextView) popView.findViewById(R.id.tv_pop_name);
        // Concatenating with an empty string turns a null name or phone into the text "null"
        // rather than passing null to setText.
        tv_pop_name.setText(""+name);//昵称

        TextView tv_pop_uid = (TextView) popView.findViewById(R.id.tv_pop_uid);
        tv_pop_uid.setText(""+phone);//手机号

        TextView tv_pop_number = (TextView) popView.findViewById(R.id.tv_pop_number);
        // The text shown is whatever HandlerCode.stringToString returns for money, with the unit 分
        // appended.
        tv_pop_number.setText(HandlerCode.stringToString(money)+"分");//数量


        //  按钮的取消和确定
        ImageView btnCancel = (ImageView) popView.findViewById(R.id.iv_pop_cancel);
        Button btn_send_cancel = (Button) popView.findViewById(R.id.btn_send_cancel);
        Button btn_send_sure = (Button) popView.findViewById(R.id.btn_send_sure);
        // 取消支付
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLightclose(activity);
                window.dismiss();
            }
        });

        final View view= LayoutInflater.from(activity).inflate(R.layout.activity_send_p, null);
        final Button btn_money_sure= (Button) view.findViewById(R.id.btn_money_sure);
        // 取消支付
        btn_send_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLightclose(activity);
                window.dismiss();
                btn_money_sure.setVisibility(View.VISIBLE);
            }
        });
        // 确定支付
        btn_send_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Alpha restore and dismiss happen before buyP runs, so whatever buyP shows next
                // starts on an undimmed window.
                changeLightclose(activity);
                window.dismiss();
                ((SendPActivity)activity).buyP(tid,money,imgStr);
            }
        });

        // The activity's layout must contain a view with id root_layout to serve as the anchor.
        // MATCH_PARENT sizing with Gravity.BOTTOM and zero offsets makes the popup cover the whole
        // window.
        window.showAtLocation((View) activity.findViewById(R.id.root_layout), Gravity.BOTTOM, 0, 0);
        changeLightShow(activity);//背景渐变灰色
        // Runs on every dismissal, including the three button paths, which have already started
        // their own restore, so a second 0.6-to-1 fade follows.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                changeLightclose(activity);//还原背景渐变灰色
                System.out.println("popWindow消失");
            }
        });

    }

    //背景渐变灰色
    public static void changeLightShow(Activity activity) {

        // Each animation frame writes the value into the window's LayoutParams.alpha and reapplies
        // it, dimming the activity window itself. Example: at 100 ms, with the default
        // accelerate-decelerate interpolator, alpha is 0.8.
        ValueAnimator animation = ValueAnimator.ofFloat(1f, 0.6f);
        animation.setDuration(200);
        animation.start();//播放动画效果
        final Window window = activity.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();

        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.alpha = (Float) valueAnimator.getAnimatedValue();//在动画过程中动态的改变窗口的透明度
                window.setAttributes(lp);
            }
        });

    }

    //背景渐变消失
    public static void changeLightclose(Activity activity) {

        //逐渐显示透明效果
        ValueAnimator animation = ValueAnimator.ofFloat(0.6f, 1f);
        // Always animates from 0.6 up to 1, regardless of the current alpha, so when it is called
        // on an already bright window the first frame drops to 0.6.
        animation.setDuration(200);
        animation.start();
        final Window window = activity.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.alpha = (Float) valueAnimator.getAnimatedValue();
                window.setAttributes(lp);

            }
        });

    }
}
