/*
 * Home screen fragment that fills in shop name, ID, avatar and four account figures from JSON
 * strings cached in shared preferences, and routes taps to the recharge, conversion and purchase
 * screens. onCreateView inflates the layout and binds views and listeners in initView. initdata
 * then reads the cached "user_info" and "user_AccountInfo" entries before the app version check
 * runs. getUserInfo and getAccountInfo parse with Gson and write to views only when their cached
 * string is non-empty; exceptions are caught, so a malformed cache just stops the update. The
 * parsed account is kept in a field so onClick can forward its purchase score.
 */
package com.prisaria.zydshoper.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.Util;
import com.prisaria.zydshoper.activity.BuyPActivity;
import com.prisaria.zydshoper.activity.IntegralActivity;
import com.prisaria.zydshoper.activity.Integral_Unit_Activity;
import com.prisaria.zydshoper.activity.MainActivity;
import com.prisaria.zydshoper.activity.MoneyActivity;
import com.prisaria.zydshoper.activity.ReceiveActivity;
import com.prisaria.zydshoper.activity.ScoreActivity;
import com.prisaria.zydshoper.activity.SendPActivity;
import com.prisaria.zydshoper.bean.Account;
import com.prisaria.zydshoper.bean.Result_Account;
import com.prisaria.zydshoper.bean.Result_UserInfo;
import com.prisaria.zydshoper.bean.UserInfo;
import com.prisaria.zydshoper.fragment.base.BaseFragment;
import com.prisaria.zydshoper.utils.HandlerCode;
import com.prisaria.zydshoper.utils.SharePreUtil;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private Button btn_money_sure, btn_receive_sure, btn_home_buy_p, btn_home_send_p;
    private TextView tv_money_value, tv_integral_unit, tv_home_integral, tv_shop_name, tv_shop_id, tv_home_score_p;
    private ImageView iv_shop_photo;
    private RelativeLayout progress;
    private RelativeLayout rl_home_integral, rl_integral_unit, rl_money_value;
    /**
     * Null until getAccountInfo reaches its assignment. It then holds the first cached account, or
     * a blank Account when the cached list was null, empty or started with null.
     */
    private Account account;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        // initView must run before initdata because both loaders write into the views it looks up.
        initView();
        initdata();
        Util.checkAppVersion(mContext,mActivity);
        return view;
    }

    private void initView() {
        progress = (RelativeLayout) view.findViewById(R.id.loading);
        btn_money_sure = (Button) view.findViewById(R.id.btn_money_sure);
        btn_receive_sure = (Button) view.findViewById(R.id.btn_receive_sure);
        tv_money_value = (TextView) view.findViewById(R.id.tv_money_value);
        tv_integral_unit = (TextView) view.findViewById(R.id.tv_integral_unit);
        tv_home_integral = (TextView) view.findViewById(R.id.tv_home_integral);
        btn_home_buy_p = (Button) view.findViewById(R.id.btn_home_buy_p);
        btn_home_send_p = (Button) view.findViewById(R.id.btn_home_send_p);
        tv_home_score_p = (TextView) view.findViewById(R.id.tv_home_score_p);
        tv_shop_name = (TextView) view.findViewById(R.id.tv_shop_name);
        iv_shop_photo = (ImageView) view.findViewById(R.id.iv_shop_photo);
        tv_shop_id = (TextView) view.findViewById(R.id.tv_shop_id);
        rl_home_integral = (RelativeLayout) view.findViewById(R.id.rl_home_integral);
        rl_integral_unit = (RelativeLayout) view.findViewById(R.id.rl_integral_unit);
        rl_money_value = (RelativeLayout) view.findViewById(R.id.rl_money_value);
        btn_money_sure.setOnClickListener(this);
        btn_receive_sure.setOnClickListener(this);
        tv_money_value.setOnClickListener(this);
        tv_integral_unit.setOnClickListener(this);
        tv_home_integral.setOnClickListener(this);
        btn_home_buy_p.setOnClickListener(this);
        btn_home_send_p.setOnClickListener(this);
        rl_home_integral.setOnClickListener(this);
        rl_integral_unit.setOnClickListener(this);
        rl_money_value.setOnClickListener(this);
    }

    private void initdata() {
        SharePreUtil.GetShareString(mContext, "user_id");
        getUserInfo();
        getAccountInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume the refresh goes through the MainActivity instance returned by
        // initMainActity() rather than through this fragment's own loaders.
        MainActivity.initMainActity().getAccountInfo();
        MainActivity.initMainActity().getUserInfo();
    }

    public void getUserInfo() {
        try {
            String userinfo = SharePreUtil.GetShareString(getActivity(), "user_info");
            // An empty or missing cache entry skips the update entirely. A parse failure, a JSON
            // "null" or a null getList() result throws into the catch below, which only logs.
            if (!TextUtils.isEmpty(userinfo)) {
                Gson gson = new Gson();
                Result_UserInfo lr = gson.fromJson(userinfo, Result_UserInfo.class);
                UserInfo ui = lr.getList();
                tv_shop_id.setText("ID:" + ui.getTel());
                tv_shop_name.setText("" + ui.getName());
                // The avatar URL is HandlerCode.getImage with the image name appended directly;
                // the launcher icon shows while loading and if loading fails.
                Picasso.with(mContext).load(HandlerCode.getImage + ui.getImgName()).placeholder(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher).into(iv_shop_photo);
            }
        } catch (Exception e) {
            Log.i("dove", "本地用户信息解析失败");
            e.printStackTrace();
        }
    }

    public void getAccountInfo() {
        try {
            String userAccount = SharePreUtil.GetShareString(mContext, "user_AccountInfo");
            if (!TextUtils.isEmpty(userAccount)) {
                Log.i("dove", "用户账户信息--" + userAccount);
                Gson gson = new Gson();
                Result_Account lr = gson.fromJson(userAccount, Result_Account.class);
                // Each null level is replaced with an empty object, so a null result, a null list,
                // an empty list or a null first element all end with a freshly constructed Account
                // instead of a dereference of null.
                if (lr == null) {
                    lr = new Result_Account();
                }
                if (lr.getList() == null) {
                    lr.setList(new ArrayList<Account>());
                }
                if (lr.getList().isEmpty() || lr.getList().get(0) == null) {
                    account = new Account();
                } else {
                    // Only the first entry of the list is displayed; any further entries are
                    // ignored.
                    account = lr.getList().get(0);
                }

                //余额,这里返回的时候，就以String接收的，不用转换
                tv_money_value.setText("" + HandlerCode.stringToString(account.getWallet()));
                //单位积分
                tv_integral_unit.setText("" + HandlerCode.doubleToString(Double.valueOf(account.getScore_unit_count())));
                //普通积分
                tv_home_integral.setText("" + HandlerCode.doubleToString(Double.valueOf(account.getC_score())));
                //进货积分
                tv_home_score_p.setText("" + HandlerCode.doubleToString(Double.valueOf(account.getP_score())));

            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_money_sure://充值余额
                startActivity(new Intent(mActivity, MoneyActivity.class));
                break;
            case R.id.rl_home_integral://充值积分
                startActivity(new Intent(mActivity, IntegralActivity.class));
                break;
            case R.id.rl_integral_unit://充值积分单位
                startActivity(new Intent(mActivity, Integral_Unit_Activity.class));
                break;
            case R.id.rl_money_value://转成金额
                startActivity(new Intent(mActivity, ScoreActivity.class));
                break;
            case R.id.btn_home_buy_p://购买进货积分
                startActivity(new Intent(mActivity, BuyPActivity.class));
                break;
            case R.id.btn_home_send_p://赠送进货积分
                Intent intent = new Intent(mActivity, SendPActivity.class);
                // account is still null when no account JSON was cached or parsing failed before
                // the assignment; then "0" is sent as the available purchase score.
                if (account != null) {
                    intent.putExtra("data", account.getP_score() + "");
                } else {
                    intent.putExtra("data", "0");
                }
                startActivity(intent);
                break;
            case R.id.btn_receive_sure:
                startActivity(new Intent(mActivity,ReceiveActivity.class));
                break;
        }
    }
}
