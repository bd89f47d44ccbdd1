/*
 * Shows a full-screen form where the user picks a region through SelectAreasDialog and types a
 * password twice. On a valid sure tap it passes the region name, region code and password to a
 * ResultToBack.ResultAreasBack callback and closes. The nested picker's result goes into the
 * static regionName and regionCode fields and into the label, and the sure handler reads those
 * fields. changeLightShow and changeLightclose fade the activity window's alpha between 1 and 0.6
 * while the popup is open.
 */
package com.prisaria.zydshoper.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisaria.zydshoper.R;

public class UpdateAreasOldDialog {

    /**
     * These are static, so region values set in one showing remain for the next, and a later
     * showPopwindow call replaces the stored context and callback.
     */
    private static Context mContext;
    private static String regionName = "";
    private static String regionCode = "";
    private static ResultToBack.ResultAreasBack resultBack;

    /**
     * rtb is called only from the sure handler after validation, never on dismiss, so closing by
     * cancel or by a root tap reports nothing.
     */
    public static void showPopwindow(Context context, final Activity activity, ResultToBack.ResultAreasBack rtb) {

        resultBack=rtb;
        mContext=context;


        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popView = inflater.inflate(R.layout.update_areas_old, null);
        final PopupWindow window = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置按钮关闭Pop
        window.setFocusable(true);
        window.setOutsideTouchable(true);
// 这里设置显示PopuWindow之后在外面点击是否有效。如果为false的话，那么点击PopuWindow外面并不会关闭PopuWindow。
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // The 0xB0000000 backdrop is black with alpha byte 176 of 255, about 69% opaque.
        window.setBackgroundDrawable(dw);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);  //设置动画


        //  按钮的取消和确定
        RelativeLayout root_select_areas = (RelativeLayout) popView.findViewById(R.id.root_select_areas);
        TextView btnCancel = (TextView) popView.findViewById(R.id.tv_select_cancel);
        final Button tv_select_sure = (Button) popView.findViewById(R.id.bt_select_sure);
        final EditText et_set_pwd = (EditText) popView.findViewById(R.id.et_set_pwd);
        final EditText et_set_pwds = (EditText) popView.findViewById(R.id.et_set_pwds);
        final TextView tv_set_areas = (TextView) popView.findViewById(R.id.tv_set_areas);

        // Taps that reach the root container, rather than a clickable child such as the inputs or
        // buttons, close the popup.
        root_select_areas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLightclose(activity);
                window.dismiss();
            }
        });

//        取消按钮的点击事件
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLightclose(activity);
                window.dismiss();
            }
        });
        //  选择地区的文字的点击事件
        tv_set_areas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passes the stored mContext. The nested picker's callback updates both the label
                // and the static region fields that the sure check reads; a null name would show
                // as "null".
                SelectAreasDialog.showPopwindow(mContext, activity, new ResultToBack() {
                    @Override
                    public void onSuccess(String name, String code) {
                        tv_set_areas.setText(""+name);
                        regionName=name;
                        regionCode=code;
                    }
                });

            }
        });

        //  确定按钮的点击事件
        tv_select_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: region chosen, both passwords non-empty after trim, then
                // equal. The first failure shows a short toast and leaves the popup open. Example:
                // " ab " and "ab" both trim to "ab" and pass, while "ab" and "abc" get the
                // mismatch toast.
                String pwd = et_set_pwd.getText().toString().trim();
                String pwds = et_set_pwds.getText().toString().trim();
                if (TextUtils.isEmpty(regionName)||TextUtils.isEmpty(regionCode)){
                    Toast.makeText(activity,"请选择地区",Toast.LENGTH_SHORT).show();
                }else {
                    if (!TextUtils.isEmpty(pwd)&&!TextUtils.isEmpty(pwds)){
                        if (pwd.equals(pwds)){
                            //回调地区数据
                            resultBack.onSuccess(regionName, regionCode,pwd);
                            // The callback has already run with the trimmed password while the
                            // popup was still open; alpha restore and dismiss follow.
                            changeLightclose(activity);
                            window.dismiss();
                        }else {
                            Toast.makeText(activity,"2次密码不一致，请重新设置",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(activity,"密码不能为空",Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
        // The activity must contain a view with id root_layout to anchor the popup. MATCH_PARENT
        // sizing makes it cover the window.
        window.showAtLocation((View) activity.findViewById(R.id.root_layout), Gravity.BOTTOM, 0, 0);
        changeLightShow(activity);//背景渐变灰色

        // pop消失的监听
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // Runs on every dismissal, so after a successful sure tap a second 0.6-to-1 fade
            // follows the one started in the handler.
            @Override
            public void onDismiss() {
                changeLightclose(activity);//还原背景渐变灰色
                System.out.println("popWindow消失");
            }
        });

    }




    //背景渐变灰色
    public static void changeLightShow(Activity activity) {

        // Each frame writes the animated value into the window's LayoutParams.alpha, dimming the
        // whole activity window from 1 to 0.6 over 200 ms.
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
        // Always animates from 0.6 to 1, whatever the current alpha is, so on a bright window the
        // first frame drops to 0.6.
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
