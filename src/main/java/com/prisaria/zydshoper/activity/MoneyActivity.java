/*
 * Lets the user withdraw money from the wallet balance cached in shared preferences. onCreate
 * finds the views and runs initData. initData shows the balance, wires the submit button's input
 * checks and then calls checkIsPutState, which enables the button only when the reply lists a
 * bound bank card. A valid amount goes to putMoney. Its success reply subtracts the amount from
 * the local balance and asks MainActivity to refresh the account. my_money holds the balance that
 * amounts are checked against, money holds the amount last submitted, and ld is the loading dialog
 * the requests show and close.
 */
package com.prisaria.zydshoper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.activity.base.BaseActivity;
import com.prisaria.zydshoper.bean.Account;
import com.prisaria.zydshoper.bean.ErrorResult;
import com.prisaria.zydshoper.bean.Result;
import com.prisaria.zydshoper.bean.Result_Account;
import com.prisaria.zydshoper.bean.Result_Rate;
import com.prisaria.zydshoper.bean.Result_UserInfo;
import com.prisaria.zydshoper.dialog.MoneyDialog;
import com.prisaria.zydshoper.net.OkHttpManager;
import com.prisaria.zydshoper.utils.HandlerCode;
import com.prisaria.zydshoper.utils.SharePreUtil;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

/**
 * 这是 积分兑换页面
 */
public class MoneyActivity extends BaseActivity{

    /**
     * Amount of the withdrawal in flight. -1024 is its starting value, and it returns to that
     * value after a successful withdrawal.
     */
    private double money=-1024;
    private Button btn_sure;
    public LoadingDialog ld=null;
    private TextView tv_money_histroy;
    private TextView tv_money_value;
    /**
     * Balance used for the "insufficient" check. It stays 0 when no cached account entry is found,
     * so every amount of 100 or more is then refused.
     */
    private double my_money;
    private EditText et_money_velue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money);
        setTitleName("申请提现");

        // This dialog carries the checking and done texts seen during checkIsPutState; putMoney
        // later replaces it with a plain one.
        ld =new LoadingDialog(this);
        ld .setLoadingText("检测中")
                .setSuccessText("已完成");
        try {
            initView();
            initData();
        } catch (Exception e) {
            Toast.makeText(mContext, "用户信息有误，请返回重试", Toast.LENGTH_SHORT).show();
            MainActivity.initMainActity().getAccountInfo();
            MainActivity.initMainActity().getUserInfo();
            e.printStackTrace();
        }
    }

    /**
     * 检查用户是否正处于提现状态----是否绑定银行卡
     */
    private void checkIsPutState() {
        ld.show();
        String uid = SharePreUtil.GetShareString(mContext, "user_id");
        // Sends only the stored user id; the size of the reply's list decides the button state.
        OkHttpManager.Param[] parma=new OkHttpManager.Param[]{
                new OkHttpManager.Param("uid",uid+"")
        };
        Log.i("dove",HandlerCode.checkPutState+"-"+uid);
        OkHttpManager.getInstance().postNet(HandlerCode.checkPutState, new OkHttpManager.ResultCallback() {
            @Override
            public void onFailed(Request request, Exception e) {
                ld.close();
                Toast.makeText(mContext, "服务连接异常，登录失败", Toast.LENGTH_SHORT).show();
                // A network failure is handled like an unbound card: the button is disabled and
                // gets the same label.
                btn_sure.setEnabled(false);
                btn_sure.setText("未绑定银行卡");
            }
            @Override
            public void onSuccess(String string) {
                Log.i("dove",string);
                try {
                    JSONObject object=JSON.parseObject(string);
                    // Only the size of "list" matters: a non-empty array means a bank card is bound
                    // and enables the button. A reply without "list", or not JSON, closes the
                    // dialog with a toast.
                    JSONArray array=(JSONArray)JSONArray.parse(object.get("list").toString());
                    if (array.size()>0){
                        btn_sure.setEnabled(true);
                    }else {
                        btn_sure.setEnabled(false);
                        btn_sure.setText("未绑定银行卡");
                    }
                } catch (Exception e) {
                    Toast.makeText(mContext,"后台数据异常",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                // Reached after both the normal path and the parse-failure path, so the dialog is
                // closed in either case.
                ld.close();
            }
        },parma);
    }

    private void initData() {
        // Both cached JSON strings are required. If either is empty, the submit button gets no
        // click listener, while the history link and card check below still run.
        String usm=SharePreUtil.GetShareString(mContext,"user_AccountInfo");
        String userinfo=SharePreUtil.GetShareString(mContext,"user_info");

        if (!TextUtils.isEmpty(usm)&& !TextUtils.isEmpty(userinfo)){
            Gson gson=new Gson();
            Result_Account lr=gson.fromJson(usm, Result_Account.class);
            Result_UserInfo rui=gson.fromJson(userinfo, Result_UserInfo.class);
            rui.getList();
            // A null parse result is replaced by an empty Result_Account, so the balance block
            // below is skipped rather than failing.
            if (lr==null){
                lr=new Result_Account();
            }
            if (lr.getList()!=null&&lr.getList().size()>0){
                Account account ;
                // A null first entry falls back to an empty Account, so the wallet field is read
                // either way.
                if (lr.getList().get(0) == null){
                    account=new Account();
                }else {
                    account = lr.getList().get(0);
                }
                tv_money_value.setText(""+HandlerCode.stringToString(account.getWallet()));
                my_money=HandlerCode.stringToDouble(account.getWallet());
            }
            btn_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When isFastClick returns true the click goes through. When it returns false,
                    // only the "too frequent" toast appears and clickability is left as it was.
                    boolean b=HandlerCode.isFastClick();
                    if (b){
                        // Clicks are blocked while the input is checked. Each rejection path below
                        // re-enables them before showing its toast.
                        btn_sure.setClickable(false);
                        String number=et_money_velue.getText().toString().trim();
                        if (!TextUtils.isEmpty(number)){
                            try {
                                // Checks run in order: at least 100, then a whole multiple of 10,
                                // then not above my_money. With a balance of 120: 95 fails the
                                // minimum, 155 fails on its remainder of 5, and 150 fails the
                                // balance check. With a balance of 500, 150 passes and goes to
                                // putMoney.
                                if (Double.parseDouble(number)<100){
                                    btn_sure.setClickable(true);
                                    Toast.makeText(mContext,"至少为100元起提",Toast.LENGTH_SHORT).show();
                                }else {
                                    if (Double.parseDouble(number)%10==0&&Double.parseDouble(number)>0){
                                        if(Double.parseDouble(number)>my_money){
                                            btn_sure.setClickable(true);
                                            Toast.makeText(mContext,"账户余额不足",Toast.LENGTH_SHORT).show();
                                        }else {
                                            // money keeps the parsed amount for the success
                                            // dialog, while the trimmed text itself is what gets
                                            // sent.
                                            money=HandlerCode.stringToDouble(number);
                                            putMoney(number);
                                        }
                                    }else {
                                        btn_sure.setClickable(true);
                                        Toast.makeText(mContext,"请输入整10的倍数",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                                btn_sure.setClickable(true);
                                Toast.makeText(mContext,"提现金额有误",Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }else {
                            btn_sure.setClickable(true);
                            Toast.makeText(mContext,"请输入提现金额",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(mContext,"操作频繁，请稍后再试",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        tv_money_histroy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity,MoneyHistroyActivity.class));
            }
        });
        // Runs after the listener is attached, so the bank-card reply has the final say on whether
        // the button is enabled.
        checkIsPutState();
    }

    /**
     * 兑换金钱
     */
    private void putMoney(final String crenumber) {
        // The button is both made unclickable and hidden while the request runs; every path but
        // success and 403 restores both.
        btn_sure.setClickable(false);
        // A fresh dialog replaces ld, so every later close in this file acts on this one.
        ld =new LoadingDialog(this);
        ld.show();
        btn_sure.setVisibility(View.GONE);

        String uid = SharePreUtil.GetShareString(mContext, "user_id");
        // Posts the user id, the amount exactly as typed and a fixed type value.
        OkHttpManager.Param[] parma=new OkHttpManager.Param[]{
                new OkHttpManager.Param("user_id",uid+""),
                new OkHttpManager.Param("money",crenumber+""),
                new OkHttpManager.Param("type","商家")
        };
        Log.i("dove",HandlerCode.putMoney+"-"+uid+"-"+crenumber);
        OkHttpManager.getInstance().postNet(HandlerCode.putMoney, new OkHttpManager.ResultCallback() {
            @Override
            public void onFailed(Request request, Exception e) {
                ld.close();
                btn_sure.setClickable(true);
                btn_sure.setVisibility(View.VISIBLE);
                Toast.makeText(mContext,"服务连接异常，登录失败",Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(String string) {
                ld.close();
                Log.i("dove",string);
                Gson gson=new Gson();
                try {
                    Result result=gson.fromJson(string,Result.class);
                    if (result!=null){
                        if (result.getError()==0){
                            MoneyDialog.showPopwindow(mContext,mActivity,""+HandlerCode.doubleToDouble(money));
                            // The balance is updated locally instead of being refetched: 500 minus
                            // a 200 withdrawal shows 300. MainActivity then refreshes the stored
                            // account.
                            my_money=my_money-HandlerCode.stringToDouble(crenumber);

                            tv_money_value.setText(""+HandlerCode.doubleToDouble(my_money));
                            MainActivity.initMainActity().getAccountInfo();
                            // After success the button stays hidden; this callback restores
                            // visibility only on the failure paths.
                            btn_sure.setVisibility(View.GONE);

                            // Both are reset only after the dialog has been handed the amount.
                            money=-1024;
                            et_money_velue.setText("");

                        }else if (result.getError()==1){
                            btn_sure.setClickable(true);
                            ErrorResult er=gson.fromJson(string, ErrorResult.class);
                            Toast.makeText(mContext,""+er.getMsg(),Toast.LENGTH_SHORT).show();
                            btn_sure.setClickable(true);
                            btn_sure.setVisibility(View.VISIBLE);
                        }else if (result.getError()==403){
                            // 403 opens LoginActivity and finishes this screen, leaving the button
                            // hidden and unclickable.
                            startActivity(new Intent(MoneyActivity.this,LoginActivity.class));
                            finish();
                            ErrorResult er=gson.fromJson(string, ErrorResult.class);
                            Toast.makeText(mContext,""+er.getMsg(),Toast.LENGTH_SHORT).show();
                        }else {
                            btn_sure.setClickable(true);
                            btn_sure.setVisibility(View.VISIBLE);
                            Toast.makeText(mContext,"",Toast.LENGTH_SHORT).show();
                        }

                    }else {
                        btn_sure.setClickable(true);
                        btn_sure.setVisibility(View.VISIBLE);
                        Toast.makeText(mContext,"2后台数据异常",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    btn_sure.setClickable(true);
                    btn_sure.setVisibility(View.VISIBLE);
                    Toast.makeText(mContext,"1后台数据异常",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        },parma);
    }
    /**
     * 获取金钱 兑换  货币兑换比率
     */
    private void getRate(){
        // Posts one parameter whose name and value are both empty to the rate endpoint. It handles
        // the error codes the same way putMoney does and shows and closes whatever dialog ld
        // holds.
        ld.show();
        OkHttpManager.Param[] parma=new OkHttpManager.Param[]{
                new OkHttpManager.Param("","")
        };
        Log.i("dove",HandlerCode.getMoneyRate+"");
        OkHttpManager.getInstance().postNet(HandlerCode.getMoneyRate, new OkHttpManager.ResultCallback() {
            @Override
            public void onFailed(Request request, Exception e) {
                ld.close();
                Toast.makeText(mContext,"服务连接异常，登录失败",Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(String string) {
                ld.close();
                Log.i("dove",string);
                Gson gson=new Gson();
                try {
                    Result result=gson.fromJson(string,Result.class);
                    if (result!=null){
                        if (result.getError()==0){
                            Result_Rate rate=gson.fromJson(string, Result_Rate.class);
                        }else if (result.getError()==1){
                            ErrorResult er=gson.fromJson(string, ErrorResult.class);
                            Toast.makeText(mContext,""+er.getMsg(),Toast.LENGTH_SHORT).show();
                        }else if (result.getError()==403){
                            startActivity(new Intent(MoneyActivity.this,LoginActivity.class));
                            finish();
                            ErrorResult er=gson.fromJson(string, ErrorResult.class);
                            Toast.makeText(mContext,""+er.getMsg(),Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(mContext,"",Toast.LENGTH_SHORT).show();
                        }

                    }else {
                        Toast.makeText(mContext,"2后台数据异常",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(mContext,"1后台数据异常",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        },parma);
    }

    private void initView() {
        btn_sure=(Button)findViewById(R.id.btn_money_sure);
        tv_money_histroy=(TextView)findViewById(R.id.tv_money_histroy) ;
        tv_money_value=(TextView)findViewById(R.id.tv_money_value) ;
        et_money_velue=(EditText)findViewById(R.id.et_money_velue) ;
        // The phone input type brings up a dial-style keypad. Entries are mostly digits but can
        // include symbols that fail parsing in the click handler.
        et_money_velue.setInputType(InputType.TYPE_CLASS_PHONE);
    }
}
