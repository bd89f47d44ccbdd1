/*
 * Shows a full-screen popup with card details for the user to confirm, and dims the host activity
 * while it is open. showPopwindow fills the four text views, shows the popup at the bottom of
 * root_layout and starts changeLightShow. Cancel, confirm and every other kind of dismissal lead
 * to changeLightclose, which brings the window alpha back to 1. Confirm also passes cid and the
 * four shown values to Bank_card_Activity.getCardInfo.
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
import com.prisaria.zydshoper.activity.Bank_card_Activity;

public class AddCardDialog {
    /**
     * The activity must contain a view with id root_layout to anchor the popup. cid is never
     * displayed; it is only carried through to the confirm callback.
     */
    public static void showPopwindow(final Context mContext, final Bank_card_Activity activity, final String cid, final String name, final String number, final String address, final String code) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popView = inflater.inflate(R.layout.pop_add_card, null);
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
        TextView tv_card_name = (TextView) popView.findViewById(R.id.tv_card_name);
        tv_card_name.setText(name);
        TextView tv_card_number = (TextView) popView.findViewById(R.id.tv_card_number);
        tv_card_number.setText(number);
        TextView tv_card_address = (TextView) popView.findViewById(R.id.tv_card_address);
        tv_card_address.setText(address);
        TextView tv_card_code = (TextView) popView.findViewById(R.id.tv_card_code);
        tv_card_code.setText(code);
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
                activity.getCardInfo(cid, name, number, address, code);
                changeLightclose(activity);
                window.dismiss();
            }
        });
        // Gravity.BOTTOM with zero offsets anchors it at the bottom edge, but the MATCH_PARENT
        // size makes it span the whole window.
        window.showAtLocation((View) activity.findViewById(R.id.root_layout), Gravity.BOTTOM, 0, 0);
        changeLightShow(activity);
        // Attached after showing, this listener fires on every dismissal, including the back key
        // and an outside tap that no button handler covers. After a button press the restore
        // animation therefore starts a second time from 0.6.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeLightclose(activity);
                System.out.println("popWindow消失");
            }
        });
    }

    /**
     * Animates the window alpha from 1 to 0.6 over 200 ms. Each frame copies the animated float
     * into the cached LayoutParams and reapplies them, so halfway through the window sits near
     * 0.8.
     */
    public static void changeLightShow(Activity act) {
        ValueAnimator animation = ValueAnimator.ofFloat(1f, 0.6f);
        animation.setDuration(200);
        animation.start();
        final Window window = act.getWindow();
        // Fetched once and reused, so each update changes only alpha and keeps the window's other
        // attributes.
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
     * Reverse of changeLightShow, going from 0.6 back to 1 over 200 ms.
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
