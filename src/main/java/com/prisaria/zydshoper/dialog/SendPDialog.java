/*
 * Shows a full-screen popup over an activity that displays a name, an id and a number, and dims
 * the activity window while the popup is open. showPopwindow inflates the pop_send_p layout, fills
 * the three texts and wires a close icon and two buttons. It then anchors the popup to the
 * activity's root_layout view. changeLightShow and changeLightclose animate the window alpha
 * between 1 and 0.6. Each button calls changeLightclose before dismiss, and the dismiss listener
 * calls it again. The back button finishes the activity; the list button opens
 * SendPHistoryActivity and then finishes it.
 */
package com.prisaria.zydshoper.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.prisaria.zydshoper.activity.SendPHistoryActivity;

public class SendPDialog {


    /**
     * The activity's content must contain a view with id root_layout, because showAtLocation uses
     * it as the anchor; context only supplies the inflater. The popup is MATCH_PARENT in both
     * directions, so it fills the window, and Gravity.BOTTOM with zero offsets places it against
     * the bottom edge.
     */
    public static void showPopwindow(Context context, final Activity activity, String name, String id, String number) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popView = inflater.inflate(R.layout.pop_send_p, null);
        final PopupWindow window = new PopupWindow(popView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置按钮关闭Pop
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        // 这里设置显示PopuWindow之后在外面点击是否有效。如果为false的话，那么点击PopuWindow外面并不会关闭PopuWindow。
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        window.setBackgroundDrawable(dw);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);  //设置动画


        TextView tv_name = (TextView) popView.findViewById(R.id.tv_pop_name);
        tv_name.setText(name);//昵称

        TextView tv_uid = (TextView) popView.findViewById(R.id.tv_pop_uid);
        tv_uid.setText(id);//uid

        TextView tv_number = (TextView) popView.findViewById(R.id.tv_pop_number);
        tv_number.setText(number);//P券数量


        //  按钮的取消和确定
        ImageView btnCancel = (ImageView) popView.findViewById(R.id.iv_pop_cancel);
        Button btn_back = (Button) popView.findViewById(R.id.btn_back);
        Button btn_send_list = (Button) popView.findViewById(R.id.btn_send_list);
        // 关闭弹窗
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLightclose(activity);
                window.dismiss();
            }
        });
        // 返回并关闭当前页面
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                changeLightclose(activity);
                window.dismiss();
                // Dismiss comes before finish, so the popup is removed while its anchor activity
                // is still alive.
                activity.finish();
            }
        });
        // 赠送记录
        btn_send_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                changeLightclose(activity);
                window.dismiss();
                // The history screen is started from this activity, which then finishes, so
                // pressing back in history does not return here.
                activity.startActivity(new Intent(activity, SendPHistoryActivity.class));
                activity.finish();
            }
        });

        window.showAtLocation((View) activity.findViewById(R.id.root_layout), Gravity.BOTTOM, 0, 0);
        changeLightShow(activity);//背景渐变灰色

        // The listener is set after the popup is shown, but it still runs on every later
        // dismissal, including the button paths above, which then restore alpha a second time.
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

        // Fades from full opacity to 0.6 over 200 ms. Each frame copies the animated value into
        // the window's LayoutParams.alpha and reapplies it, so the whole activity window dims, not
        // the popup. Example: with the default accelerate-decelerate interpolator, the frame at
        // 100 ms sets alpha to 0.8.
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
        // Always runs from 0.6 to 1, whatever the current alpha is, so on an undimmed window the
        // first frame sets 0.6 and the window then fades back to 1 within 200 ms.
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
