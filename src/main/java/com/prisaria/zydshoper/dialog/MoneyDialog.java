/*
 * Shows a full-screen popup with a withdrawal amount and asks the user to confirm, dimming the
 * host activity while it is up. showPopwindow inflates the layout, wires the two buttons, anchors
 * the popup to the activity's root_layout view and starts the dim animation. Every way of
 * dismissing reaches the dismiss listener, which runs changeLightclose to bring the window alpha
 * back to 1.
 */
package com.prisaria.zydshoper.dialog;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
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
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.prisaria.zydshoper.R;

public class MoneyDialog {
	public static void showPopwindow(Context context,final Activity activity,String money) {

		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popView = mLayoutInflater.inflate(R.layout.pop_money, null);

		// 创建PopupWindow对象
		final PopupWindow window = new PopupWindow(popView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		// With focusable, outside-touchable and a background drawable set, back presses and
		// outside touches also dismiss the popup.
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		window.setBackgroundDrawable(dw);
		window.setAnimationStyle(R.style.mypopwindow_anim_style);
        
		TextView textView= (TextView) popView.findViewById(R.id.tv_money_value);
		// The amount is appended as given, so a null amount shows the text "null".
		textView.setText("发起提现金额："+money);
		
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
					// Confirming also finishes the calling activity, after the popup has been
					// dismissed.
					activity.finish();
				}
			});
		
		// Precondition: the activity's layout must contain a view with id root_layout, which
		// serves as the anchor.
		window.showAtLocation((View) activity.findViewById(R.id.root_layout), Gravity.BOTTOM, 0, 0);
		changeLightShow(activity);
		// Registered after the popup is shown; this listener restores brightness when the popup
		// closes by back press or outside touch rather than by a button.
		window.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				changeLightclose(activity);
				System.out.println("popWindow消失");
			}

		});

	}

	/**
	 * 让外面变暗
	 * 
	 * @param activity
	 */
	public static void changeLightShow(Activity activity) {
		// Animates the activity window's alpha from 1 to 0.6 over 200 ms. Each frame's value is
		// written into the reused attributes object and applied through setAttributes.
		ValueAnimator animation = ValueAnimator.ofFloat(1f, 0.6f);
		animation.setDuration(200);
		animation.start();
		final Window window = activity.getWindow();
		final WindowManager.LayoutParams lp = window.getAttributes();
		animation.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				lp.alpha = (float) valueAnimator.getAnimatedValue();
				window.setAttributes(lp);
			}
		});
	}

	/**
	 * 让外面恢复原样
	 * 
	 * @param activity
	 */
	public static void changeLightclose(Activity activity) {
		ValueAnimator animation = ValueAnimator.ofFloat(0.6f, 1f);
		animation.setDuration(200);
		animation.start();
		final Window window = activity.getWindow();
		final WindowManager.LayoutParams lp = window.getAttributes();
		animation.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				lp.alpha = (float) valueAnimator.getAnimatedValue();
				window.setAttributes(lp);
			}
		});
	}
}
