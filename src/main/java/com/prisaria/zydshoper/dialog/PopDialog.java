/*
 * Shows a full-screen popup holding a block of text, with the same dim-and-restore behaviour as
 * the other popups in this package. The text is split into lines at semicolons. The cancel icon
 * and the confirm button both just close the popup, and the dismiss listener restores the window
 * alpha however it was closed.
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

public class PopDialog {
	public static void showPopwindow(Context context,final Activity activity,String strBook) {

		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popView = mLayoutInflater.inflate(R.layout.pop_read, null);

		// 创建PopupWindow对象
		final PopupWindow window = new PopupWindow(popView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		window.setBackgroundDrawable(dw);
		window.setAnimationStyle(R.style.mypopwindow_anim_style);
        
		TextView book= (TextView) popView.findViewById(R.id.tv_pop_text);
		// replaceAll treats ";" as a regex, and here it matches a literal semicolon: "a;b;c"
		// becomes three lines "a", "b" and "c". A null strBook throws before the popup is shown.
		book.setText(strBook.replaceAll(";", "\n"));
		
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
					// Confirming here only closes the popup and leaves the activity running.
					window.dismiss();
				}
			});
		
		// Needs a view with id root_layout in the activity's layout as the anchor.
		window.showAtLocation((View) activity.findViewById(R.id.root_layout), Gravity.BOTTOM, 0, 0);
		changeLightShow(activity);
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
		// Window alpha goes from 1 to 0.6 over 200 ms. The same attributes object is updated and
		// re-applied on every animation frame.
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
		// The reverse of changeLightShow, from 0.6 back to 1. It always starts at 0.6, so calling
		// it when the window is not dimmed briefly darkens the window before restoring it.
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
