/*
 * Offers a choice of map apps and launches the chosen one with a route or marker for a fixed
 * destination. The constructor stores the current location as the route start and the destination
 * latitude and longitude as strings. customPanel inflates the three options and registers this
 * dialog as their click listener. onClick closes the dialog, builds an app-specific URI and starts
 * it, and shows a toast when the app is absent or the launch throws.
 */
package com.prisaria.zydshoper.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.map.geolocation.TencentLocation;
import com.prisaria.zydshoper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地图应用进行导航的弹窗
 */
public class MapPortraitDialog extends BaseDialog implements View.OnClickListener {

	/**
	 * Destination coordinates, inserted into the URIs exactly as given, with no parsing or range
	 * check.
	 */
	private String lat;
	private String lon;
	/**
	 * Current location, whose latitude and longitude become the route start for the first and
	 * third options; a null value makes those branches throw and end in the failure toast.
	 */
	private TencentLocation latLng;
	private View mView = null;
	public MapPortraitDialog(Context context,
			TencentLocation mlatLng, String mlat, String mlon) {

		super(context, android.R.style.Theme_Light_NoTitleBar, false);
		lat = mlat;
		lon = mlon;
		latLng = mlatLng;
	}

	@Override
	protected View customPanel() {
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.pop_change_map_portrait, null);
		LinearLayout pop_li_gaode = (LinearLayout) linearLayout
				.findViewById(R.id.pop_li_gaode);
		pop_li_gaode.setOnClickListener(this);
		LinearLayout pop_li_baidu = (LinearLayout) linearLayout
				.findViewById(R.id.pop_li_baidu);
		pop_li_baidu.setOnClickListener(this);
		LinearLayout pop_li_tengxun = (LinearLayout) linearLayout
				.findViewById(R.id.pop_li_tengxun);
		pop_li_tengxun.setOnClickListener(this);
		return linearLayout;
	}

	@Override
	public void onClick(View v) {
		// Dismissed before the switch, so the dialog closes even when no app ends up being
		// launched.
		dismiss();
		Log.i("dove", "导航地址--" + lat + "-" +lon);
		switch (v.getId()) {
		case R.id.pop_li_gaode:
			try {
				// Presence is decided by scanning the installed package names. Any exception from
				// building or starting the intent lands in the catch below and shows the failure
				// toast.
				if (isAvilible(mContext, "com.autonavi.minimap")) {
					Intent intentgaode = new Intent();
					intentgaode.setAction(Intent.ACTION_VIEW);
					intentgaode.addCategory(Intent.CATEGORY_DEFAULT);
					intentgaode.setData(Uri.parse("amapuri://route/plan/?sid=BGVIS1&slat="
							+ latLng.getLatitude() + "&slon=" + latLng.getLongitude() + "&sname=我的位置&did=BGVIS2&dlat="
							+ lat + "&dlon=" + lon + "&dname=目的地&dev=0&t=0"
						));
					mContext.startActivity(intentgaode);
				} else {
					Toast.makeText(mContext, "您尚未安装高德地图", Toast.LENGTH_LONG)
							.show();
				}
			} catch (Exception e) {
				Toast.makeText(mContext, "导航失败", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			break;
		case R.id.pop_li_baidu:
			try {
				if (isAvilible(mContext, "com.baidu.BaiduMap")) {
					// Intent.getIntent parses the intent: URI, and the package named in its
					// #Intent;...;end part binds the intent to that app. setData below then
					// replaces the intent's data with the marker URI while the package binding
					// stays.
					Intent intentbaidu = Intent
							.getIntent("intent://map/direction?destination=latlng:"
									+ lat
									+ "," + lon
									+ "|name:我的目的地&src=appname#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
					intentbaidu
							.setData(Uri.parse("baidumap://map/marker?location="
									+ lat + "," + lon
									+ "&title=目的地&content=marker&traffic=on"));
					mContext.startActivity(intentbaidu);
				} else {
					Toast.makeText(mContext, "您尚未安装百度地图", Toast.LENGTH_LONG)
							.show();
				}
			} catch (Exception e) {
				Toast.makeText(mContext, "导航失败", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			break;
		case R.id.pop_li_tengxun:
			try {
				Intent intenttengxun = new Intent();
				intenttengxun.setAction(Intent.ACTION_VIEW);
				intenttengxun.addCategory(Intent.CATEGORY_DEFAULT);
				// Unlike the other two options, availability here is decided by resolveActivity on
				// the finished intent rather than by a package-name scan.
				intenttengxun.setData(Uri.parse("apis.map.qq.com/ws/direction/v1/walking/?from="
						+ latLng.getLatitude() + "," + latLng.getLongitude() + "&to="
						+ lat + "," + lon + "&key=YOUR_TENCENT_MAP_KEY"));
				if(intenttengxun.resolveActivity(mContext .getPackageManager()) != null){
				    mContext.startActivity(intenttengxun);
				}else{
					Toast.makeText(mContext, "您尚未安装腾讯地图", Toast.LENGTH_LONG)
					.show();
				}
			} catch (Exception e) {
				Toast.makeText(mContext, "导航失败", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Copies every installed package name into a list and checks membership, a full scan on each
	 * call. A null list from the package manager yields false.
	 */
	public static boolean isAvilible(Context context, String packageName) {
		// 获取packagemanager
		final PackageManager packageManager = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> packageInfos = packageManager
				.getInstalledPackages(0);
		// 用于存储所有已安装程序的包名
		List<String> packageNames = new ArrayList<String>();
		// 将包名逐一取出，存入packageNames中
		if (packageInfos != null) {
			for (int i = 0; i < packageInfos.size(); i++) {
				String packName = packageInfos.get(i).packageName;
				packageNames.add(packName);
			}
		}
		// 判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
		return packageNames.contains(packageName);
	}
}
