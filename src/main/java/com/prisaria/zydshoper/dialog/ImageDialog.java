/*
 * Shows a full-screen popup previewing one image from a list of file paths and dims the host
 * activity while it is open. If the user confirms, that path is removed from the caller's own list
 * and the result goes back through ResultToBack.ResultImgBack. Cancel, confirm and any other
 * dismissal all lead to changeLightclose, which restores the window alpha to 1.
 */
package com.prisaria.zydshoper.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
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

import com.prisaria.zydshoper.R;

import java.util.ArrayList;

public class ImageDialog {
    /**
     * id must be a valid index into filePaths, or get and remove throw IndexOutOfBoundsException.
     * The activity must contain a view with id root_layout.
     */
    public static void showPopwindow(Context mContext, final Activity activity, final ArrayList<String> filePaths, final int id, final ResultToBack.ResultImgBack back) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popView = inflater.inflate(R.layout.pop_imageview, null);
        final PopupWindow window = new PopupWindow(popView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        window.setBackgroundDrawable(dw);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        ImageView img = (ImageView) popView.findViewById(R.id.iv_pop_show);
        // decodeFile returns null for a file it cannot decode, in which case the image view is
        // left empty.
        img.setImageBitmap(BitmapFactory.decodeFile(filePaths.get(id)));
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
                // remove(int) deletes by index and changes the caller's list in place. For
                // example, with three paths and id 1, the callback receives a list of the former
                // first and third paths, together with id 1.
                filePaths.remove(id);
                back.onSuccess(filePaths, id);
                changeLightclose(activity);
                window.dismiss();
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
     * Animates the window alpha from 1 to 0.6 over 200 ms, reapplying the LayoutParams fetched
     * once on each frame, so halfway through the alpha is near 0.8.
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
