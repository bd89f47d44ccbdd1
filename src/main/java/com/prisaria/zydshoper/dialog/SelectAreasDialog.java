/*
 * Shows a three-wheel province/city/district picker in a full-screen popup and reports the choice
 * through a ResultToBack callback. All state lives in static fields, so each showPopwindow call
 * overwrites the context, callback, wheels and data of the previous call. Control runs from
 * showPopwindow to initView, which binds the wheels and their change listeners, and then to
 * initData, which loads the region tree and fills the wheels. Confirming copies the selection into
 * regionName and regionCode, and every dismissal then passes those two fields to the callback.
 */
package com.prisaria.zydshoper.dialog;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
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
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.bean.Areas;
import com.prisaria.zydshoper.bean.CityList;
import com.prisaria.zydshoper.bean.Province;
import com.prisaria.zydshoper.utils.Cityutils;
import com.prisaria.zydshoper.widget.OnWheelChangedListener;
import com.prisaria.zydshoper.widget.WheelView;
import com.prisaria.zydshoper.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectAreasDialog {
	private static Context mContext;

	/**
	 * 地区名
	 */
	private static String regionName = "";
	/**
	 * 地区id
	 */
	private static String regionCode = "";

	private static ResultToBack resultBack;
	/**
	 * 省
	 */
	private static WheelView mViewProvince;
	/**
	 * 城市
	 */
	private static WheelView mViewCity;
	/**
	 * 县级市
	 */
	private static WheelView mViewDistrict;
	/**
	 * Region tree in which each province holds cities and each city holds districts. Wheel
	 * positions are used directly as list indexes into it.
	 */
	private static ArrayList<Province> pro;
	
	/**
	 * @param rtb  回调接口
	 */
	public static void showPopwindow(Context context, final Activity activity,ResultToBack rtb) {
		resultBack = rtb;
		mContext = context;
		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popView = mLayoutInflater.inflate(R.layout.select_areas, null);
		// 创建PopupWindow对象
		final PopupWindow window = new PopupWindow(popView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		window.setBackgroundDrawable(dw);
		window.setAnimationStyle(R.style.mypopwindow_anim_style);

		// 根布局，点击后关闭弹窗
		RelativeLayout root_select_areas = (RelativeLayout) popView.findViewById(R.id.root_select_areas);
		TextView btnCancel = (TextView) popView.findViewById(R.id.tv_select_cancel);
		TextView tv_select_sure = (TextView) popView.findViewById(R.id.tv_select_sure);

		// initView must run before initData, because initData dereferences the wheel fields that
		// initView assigns.
		initView(popView);
		initData();

		// Clicks that reach the root layout close the picker without confirming.
		root_select_areas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeLightclose(activity);
				window.dismiss();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeLightclose(activity);
				window.dismiss();

			}
		});

		tv_select_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// resultData runs before dismiss so that the dismiss listener sees the new values.
				resultData(); // 返回选择地址
				changeLightclose(activity);
				window.dismiss();
			}
		});

		window.showAtLocation((View) activity.findViewById(R.id.root_layout), Gravity.BOTTOM, 0, 0);
		changeLightShow(activity);
		window.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Runs on every dismissal, including cancel, back press and outside touch. In
				// those cases the callback receives the previous selection, or empty strings if
				// nothing was ever confirmed.
				resultBack.onSuccess(regionName, regionCode);
				changeLightclose(activity);
				System.out.println("popWindow消失");
			}

		});

	}

	/**
	 * 返回选择后的地址
	 */
	private static void resultData() {
		
		// Example: with the wheels at province 0, city 2 and district 1, regionName becomes
		// "province,city,district" built from those three entries' names, and regionCode is the
		// district's id.
		regionName = pro.get(mViewProvince.getCurrentItem()).getName();
		regionCode = pro.get(mViewProvince.getCurrentItem()).getId();
		regionName = regionName + "," + pro.get(mViewProvince.getCurrentItem()).getCityList()
				.get(mViewCity.getCurrentItem()).getName();
		regionCode = pro.get(mViewProvince.getCurrentItem()).getCityList()
				.get(mViewCity.getCurrentItem()).getId();
		regionName = regionName + "," + pro.get(mViewProvince.getCurrentItem()).getCityList()
				.get(mViewCity.getCurrentItem()).getCityList().get(mViewDistrict.getCurrentItem()).getName();
		regionCode = pro.get(mViewProvince.getCurrentItem()).getCityList()
				.get(mViewCity.getCurrentItem()).getCityList().get(mViewDistrict.getCurrentItem()).getId();

	}

	private static void initData() {
		pro = Cityutils.getCityDatas(mContext);
		Log.i("dove", pro.toString());

		String[] spinner_p = new String[pro.size()];
		for (int pr = 0; pr < pro.size(); pr++) {
			Province province = pro.get(pr);
			String pname = province.getName();
			spinner_p[pr] = pname;
		}
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(mContext, spinner_p));
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);
		// updateCities already ends by calling updateAreas, so the next line rebuilds the district
		// wheel a second time with the same result.
		updateCities();
		updateAreas();

	}

	private static void initView(View popView) {
		mViewProvince = (WheelView) popView.findViewById(R.id.id_province);
		mViewCity = (WheelView) popView.findViewById(R.id.id_city);
		mViewDistrict = (WheelView) popView.findViewById(R.id.id_district);

		// Changing the province rebuilds the city and district wheels, changing the city rebuilds
		// only the district wheel, and the district listener does nothing.
		mViewProvince.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateCities();
			}
		});
		mViewCity.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateAreas();
			}
		});
		mViewDistrict.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

			}
		});
	}

	/**
	 * 让外面变暗
	 * 
	 * @param activity
	 */
	public static void changeLightShow(Activity activity) {
		// Dims the host window from alpha 1 to 0.6 over 200 ms.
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
		// Restores alpha from 0.6 to 1 over 200 ms; it is called both by the button handlers and
		// by the dismiss listener.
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

	/**
	 * Updates the city wheel
	 */
	private static void updateCities() {
		// Rebuilds the city wheel for the current province and resets it to the first city, so the
		// city index refers to a city of the new province. It then refreshes the districts to
		// match.
		String cities[] = getCityLists(mViewProvince.getCurrentItem());
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(mContext, cities));
		mViewCity.setCurrentItem(0);
		updateAreas();
	}

	/**
	 * Updates the area wheel
	 */
	private static void updateAreas() {
		// Both indexes come straight from the wheels, so the province and city wheels must already
		// hold their current adapters.
		String areas[] = getAreaList(mViewProvince.getCurrentItem(), mViewCity.getCurrentItem());
		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(mContext, areas));
		mViewDistrict.setCurrentItem(0);
	}

	// 县级市
	private static String[] getAreaList(int pi, int ci) {
		// Returns the district names of one city in list order; an empty list gives an empty
		// array.
		List<Areas> areas = pro.get(pi).getCityList().get(ci).getCityList();
		String[] spinner_a = new String[areas.size()];
		for (int c = 0; c < areas.size(); c++) {
			Areas cityList = areas.get(c);
			String pname = cityList.getName();
			spinner_a[c] = pname;
		}
		return spinner_a;
	}

	// 地级市
	private static String[] getCityLists(int pi) {
		// Returns the city names of one province in list order, aligned index for index with that
		// province's city list.
		List<CityList> cityLists = pro.get(pi).getCityList();
		String[] spinner_c = new String[cityLists.size()];
		for (int c = 0; c < cityLists.size(); c++) {
			CityList cityList = cityLists.get(c);
			String pname = cityList.getName();
			spinner_c[c] = pname;
		}
		return spinner_c;

	}
}
