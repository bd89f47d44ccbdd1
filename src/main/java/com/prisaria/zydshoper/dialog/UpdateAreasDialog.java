/*
 * Shows a full-screen three-wheel picker for province, city and district, loaded through
 * Cityutils, and reports the chosen names and ids to a ResultToBack callback. All state sits in
 * static fields shared by every call. showPopwindow stores the context and callback, initView
 * binds the three WheelViews and their change listeners, and initData loads pro and fills the
 * wheels, so initView must run first. Turning the province wheel refills cities and districts, and
 * turning the city wheel refills districts. resultData reads the three current indexes when sure
 * is tapped, and the dismiss listener delivers the stored result.
 */
package com.prisaria.zydshoper.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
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

public class UpdateAreasDialog {
    /**
     * Static fields hold one picker at a time; a second showPopwindow call replaces the context,
     * callback, wheels and data the first one used.
     */
    private static Context mContext;
    /**
     * These start empty and keep the last confirmed choice across showings, because only
     * resultData writes them.
     */
    private static String regionName = "";
    private static String regionCode = "";
    private static ResultToBack resultBack;

    /**
     * The activity must contain a view with id root_layout to anchor the popup. rtb is called from
     * the dismiss listener, so it gets a result however the popup closes.
     */
    public static void showPopwindow(Context context, final Activity activity, ResultToBack rtb) {

        resultBack=rtb;
        mContext=context;


        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popView = inflater.inflate(R.layout.update_areas, null);
        // The popup is focusable, so it receives the back key, and the content view takes focus to
        // handle it through the key listener below.
        popView.setFocusable(true);
        popView.setFocusableInTouchMode(true);
        final PopupWindow window = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置按钮关闭Pop
        window.setFocusable(true);
        // With outside touches disabled, the only ways to close this popup are the back key,
        // cancel and sure.
        window.setOutsideTouchable(false);
        // Any back key event dismisses the popup and is consumed; other keys return false and pass
        // on.
        popView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isconsume = false;
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (window != null) {
                        window.dismiss();
                        System.out.print("点击了 触发了 。。。。。。。+++++++++++++++++=");
                    }
                    isconsume = true;
                }
                return isconsume;
            }
        });
// 这里设置显示PopuWindow之后在外面点击是否有效。如果为false的话，那么点击PopuWindow外面并不会关闭PopuWindow。
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // The 0xB0000000 backdrop is black with alpha byte 176 of 255, about 69% opaque.
        window.setBackgroundDrawable(dw);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);  //设置动画


        RelativeLayout layout = (RelativeLayout) popView.findViewById(R.id.root_select_areas);
        //  按钮的取消和确定
        TextView btnCancel = (TextView) popView.findViewById(R.id.tv_select_cancel);
        TextView tv_select_sure = (TextView) popView.findViewById(R.id.tv_select_sure);

        // The order matters: initView assigns the static wheels that initData then fills with
        // adapters.
        initView(popView);
        initData();
//        取消按钮的点击事件
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLightclose(activity);
                window.dismiss();
            }
        });
        //  确定按钮的点击事件
        tv_select_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // resultData must run before dismiss, because dismiss fires the listener that
                // passes regionName and regionCode to the callback.
                resultData();
                changeLightclose(activity);
                window.dismiss();
            }
        });

        window.showAtLocation((View) activity.findViewById(R.id.root_layout), Gravity.BOTTOM, 0, 0);
        changeLightShow(activity);//背景渐变灰色
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // Runs on every dismissal, including cancel and back. In those cases the callback
            // receives the earlier values of regionName and regionCode: the previous confirmed
            // choice, or empty strings if none has been made since the class loaded.
            @Override
            public void onDismiss() {
                //回调地区数据
                resultBack.onSuccess(regionName, regionCode);
                changeLightclose(activity);//还原背景渐变灰色
                System.out.println("popWindow消失");
            }
        });

    }

    //确定选择的地区数据
    private static void resultData() {

        // The name becomes a comma-joined path, while regionCode is overwritten at each level, so
        // only the district id remains. Example: province index 1 named A with id 10, city index 0
        // named B with id 11, and district index 2 named C with id 12 give regionName "A,B,C" and
        // regionCode "12".
        regionName= pro.get(mViewProvince.getCurrentItem()).getName();
        regionCode= pro.get(mViewProvince.getCurrentItem()).getId();
        regionName= regionName + ","+pro.get(mViewProvince.getCurrentItem()).getCityList().get(mViewCity.getCurrentItem()).getName();
        regionCode=  pro.get(mViewProvince.getCurrentItem()).getCityList().get(mViewCity.getCurrentItem()).getId();
        regionName= regionName + ","+pro.get(mViewProvince.getCurrentItem()).getCityList().get(mViewCity.getCurrentItem()).getCityList().get(mViewDistrict.getCurrentItem()).getName();
        regionCode=  pro.get(mViewProvince.getCurrentItem()).getCityList().get(mViewCity.getCurrentItem()).getCityList().get(mViewDistrict.getCurrentItem()).getId();


    }


    /**
     * Province tree read by every lookup; each Province holds CityList entries, and each CityList
     * holds Areas.
     */
    private static ArrayList<Province> pro;//查询get的时候会用到
    private static void initData() {

        // Reloaded on every showing; the whole list is logged through toString.
        pro = Cityutils.getCityDatas(mContext);
        Log.i("dove", pro.toString());
        // Names are copied in list order, so province wheel index i always refers to pro.get(i),
        // which resultData and the lookups rely on.
        String[] spinner_p = new String[pro.size()];// 新建一个数组，数组长度就是集合的长度
        for (int pr = 0; pr < pro.size(); pr++) {
            Province province = pro.get(pr);// 获得每个对象
            spinner_p[pr] = province.getName();// 获得每个省的名字
        }
        mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(mContext,
                spinner_p));// 获得省级名字的数组

        mViewProvince.setVisibleItems(7);
        mViewCity.setVisibleItems(7);
        mViewDistrict.setVisibleItems(7);

        // Both wheels start at index 0 here, so the first province's first city's districts are
        // shown.
        updateCities();
        updateAreas();

    }

    private static WheelView mViewProvince;
    private static WheelView mViewCity;
    private static WheelView mViewDistrict;

    /**
     * A province change rebuilds the cities and, through updateCities, the districts. A city
     * change rebuilds the districts. A district change needs nothing, because only resultData
     * reads that wheel.
     */
    private static void initView(View popView) {
        mViewProvince = (WheelView) popView.findViewById(R.id.id_province);// 省级数据
        mViewCity = (WheelView) popView.findViewById(R.id.id_city);// 城市数据
        mViewDistrict = (WheelView) popView.findViewById(R.id.id_district);// 地区市区数据

        mViewProvince.addChangingListener(new OnWheelChangedListener() {

            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateCities();//获得城市级别的数组
            }
        });

        mViewCity.addChangingListener(new OnWheelChangedListener() {

            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateAreas();// 获得区的数据
            }
        });

        mViewDistrict.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            }
        });

    }

    //背景渐变灰色
    public static void changeLightShow(Activity activity) {

        // Each frame writes the animated value into the activity window's LayoutParams.alpha and
        // reapplies it. Example: at 100 ms of 200, with the default accelerate-decelerate
        // interpolator, alpha is 0.8.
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


    //城市级别的更新  变化城市的数据
    private static void updateCities() {

        // After replacing the city adapter, it resets the city wheel to index 0 and refreshes the
        // districts, so the district wheel never keeps an index from the previous province's city.
        String[] cities = getCityLists(mViewProvince
                .getCurrentItem());// 通过getCityLists（）方法获得城市的级别依赖于省会的级别
        mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(mContext, cities));
        mViewCity.setCurrentItem(0);
        updateAreas();
    }

    //区的级别的更新  变化城市的数据
    private static void updateAreas() {

        String[] areas = getAreaList(mViewProvince
                .getCurrentItem(), mViewCity.getCurrentItem());
        mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(mContext, areas));
        // Resetting to 0 keeps the district index inside the new list, which resultData depends
        // on.
        mViewDistrict.setCurrentItem(0);
    }


    //获得区的数据
    private static String[] getAreaList(int pi, int ci) {
        // pi and ci must be valid indexes into pro and into that province's city list, or get
        // throws IndexOutOfBoundsException. An empty district list gives an empty array.
        List<Areas> ct = pro.get(pi).getCityList()
                .get(ci).getCityList();// 获得城市下的区列表
        String[] spinner_a = new String[ct.size()];
        for (int c = 0; c < ct.size(); c++) {
            Areas area = ct.get(c);
            spinner_a[c] = area.getName();
        }
        return spinner_a;

    }

    //获得城市级别的数据
    private static String[] getCityLists(int pi) {
        // Names keep list order, so city wheel index c matches getCityList().get(c) in resultData
        // and getAreaList.
        List<CityList> ct = pro.get(pi).getCityList(); // 获得城市列表
        String[] spinner_c = new String[ct.size()];
        for (int c = 0; c < ct.size(); c++) {
            CityList city = ct.get(c);
            spinner_c[c] = city.getName();
        }
        return spinner_c;
    }


}
