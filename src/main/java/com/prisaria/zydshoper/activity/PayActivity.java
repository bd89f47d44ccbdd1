/*
 * A checkout screen that takes an amount and a points value from the launching intent, lets the
 * user pick one of three payment routes, and posts the order to the backend. For WeChat, the
 * server reply becomes a PayReq handed to the WeChat app, and its outcome arrives later as a
 * BaseResp through EventBus in onEvent. For Alipay, the server returns an order string that payV2
 * runs through PayTask on a worker thread, with the result coming back through mHandler. The
 * stored-value route finishes on the server reply alone, and every success path ends in
 * finishBack, which returns the amount and route name as the activity result.
 */
package com.prisaria.zydshoper.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.activity.base.BaseActivity;
import com.prisaria.zydshoper.bean.ErrorResult;
import com.prisaria.zydshoper.bean.PayResult;
import com.prisaria.zydshoper.bean.Result;
import com.prisaria.zydshoper.bean.Result_PayWX_suc;
import com.prisaria.zydshoper.bean.Result_PayZFB_suc;
import com.prisaria.zydshoper.net.OkHttpManager;
import com.prisaria.zydshoper.utils.HandlerCode;
import com.prisaria.zydshoper.utils.SharePreUtil;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * mContext and setTitleName are inherited from BaseActivity; the confirm button is hidden or
 * unclickable while a request or payment is pending, and the failure branches that keep the screen
 * open put it back.
 */
public class PayActivity extends BaseActivity{
    /**
     * Loading overlay shown from the moment a request is posted until a reply or payment result is
     * handled.
     */
    private RelativeLayout progress;//进度条
    private RelativeLayout rl_pay_chuzhi,rl_pay_weixin,rl_pay_zhifubao;
    private Button                   btn_sure;//确认支付按钮
    private TextView                 tv_money_value;//所付金额
    private RadioButton              rb_zhifubao,rb_weixin,rb_chuzhi;
    /**
     * Created in onCreate without an app id; genPayReq registers it with the appid supplied by the
     * server just before sending.
     */
    private IWXAPI wxapi;
    /**
     * Read from the intent extra "number", defaulted to "0", and sent to every route as pscore.
     */
    private String score;//积分
    /**
     * Shown in tv_money_value; the amount actually charged is re-read from that label on each
     * confirm click.
     */
    private String money;//付款金额,无则为0
    /**
     * Set by the selector listeners; the confirm handler picks the route from the radio buttons'
     * checked state.
     */
    private int   type = 1;//1微信/储值，2支付宝,默认1
    /**
     * Trimmed label text captured on each confirm click; finishBack returns it as "data", so it
     * holds the amount of the last attempt.
     */
    private String pey_money="0";
    private String data;
    /**
     * Holds the last PayReq built by genPayReq.
     */
    private PayReq request;
    private String pay_money="";
    /**
     * Tags Alipay results posted by payV2; any other what value falls to the failure branch of
     * mHandler.
     */
    private static final int SDK_PAY_FLAG = 1021;

    /**
     * Created during field initialisation, which for an Activity runs on the main thread, so the
     * Handler binds to the main looper and can update views for results posted from the payment
     * thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only payV2 sends messages here; anything else is treated as a failed payment.
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    progress.setVisibility(View.GONE);
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // A null status compares unequal to "9000" in TextUtils.equals, so it takes
                    // the failure branch.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT)
                                .show();
                        // The button stays hidden because finishBack closes the screen; no retry
                        // is offered after success.
                        btn_sure.setVisibility(View.GONE);
                        finishBack("支付宝支付");
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        btn_sure.setClickable(true);
                        btn_sure.setVisibility(View.VISIBLE);
                        Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                }
                default:
                    // Fallback for unknown message codes, restoring the same retry state as a
                    // failed payment.
                    progress.setVisibility(View.GONE);
                    btn_sure.setClickable(true);
                    btn_sure.setVisibility(View.VISIBLE);
                    Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, since initData writes to tv_money_value and attaches
        // the listener to btn_sure.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        setTitleName("示例商城收银台");
        //注册订阅者
        EventBus.getDefault().register(this);
        // Registered here and unregistered in onDestroy, so onEvent receives WeChat results only
        // while this activity exists.
        wxapi = WXAPIFactory.createWXAPI(mContext, null);
        // An exception from either setup step is only printed, leaving the activity open with
        // whatever was set up before it.
        try {
            initView();
            initData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the intent extras and attaches the confirm handler. Example: money "12.50" with no
     * "number" extra gives score "0" and a label of "12.50"; with no money extra the label shows
     * "0".
     */
    private void initData() {
        score = getIntent().getStringExtra("number");
        money = getIntent().getStringExtra("money");
        if (TextUtils.isEmpty(score)){
            score = "0";
        }
        if (TextUtils.isEmpty(money)) {
            tv_money_value.setText("0");
            money = "0";
        } else {
            tv_money_value.setText(money);
        }
        // Validates the amount for the checked route, then starts that route; every rejection
        // re-enables the button.
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Payment starts only when HandlerCode.isFastClick() returns true; otherwise the
                // throttling toast below is shown.
                if (HandlerCode.isFastClick()) {
                    // Disabled before validation to block a second submit; each early exit below
                    // sets it clickable again.
                    btn_sure.setClickable(false);
                    // The charged amount is whatever the label shows, trimmed, not the money
                    // field.
                    pey_money = tv_money_value.getText().toString().trim();
                    // WeChat route: the amount must be non-empty, parse to a number above zero,
                    // and the WeChat app must be installed. Example: "0" fails the positive check;
                    // "abc" throws NumberFormatException and is caught below with the same toast.
                    if (rb_weixin.isChecked()) {//微信支付
                        if (TextUtils.isEmpty(pey_money)) {
                            btn_sure.setClickable(true);
                            Toast.makeText(mContext,"支付金额不能为空",Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            //吊起微信支付接口
                            try {
                                if (Double.parseDouble(pey_money) > 0) {
                                    if (!wxapi.isWXAppInstalled()) {
                                        btn_sure.setClickable(true);
                                        Toast.makeText(mContext, "尚未安装微信，无法支付", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The same amount is sent both as totalMoney and as
                                        // pay_money.
                                        weixinPay(pey_money, score, pey_money,"微信支付");
                                    }
                                } else {
                                    btn_sure.setClickable(true);
                                    Toast.makeText(mContext, "支付金额有误，请返回重试", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                btn_sure.setClickable(true);
                                Toast.makeText(mContext, "支付金额有误，请返回重试", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    } else if (rb_zhifubao.isChecked()) {//支付宝

                        // Alipay route: same empty and positive checks, without an installed-app
                        // check; the amount goes to zhifubaoPay.
                        if (TextUtils.isEmpty(pey_money)) {
                            btn_sure.setClickable(true);
                            Toast.makeText(mContext,"支付金额不能为空",Toast.LENGTH_SHORT).show();
                        } else if (Double.parseDouble(pey_money) > 0) {
                            try {
                                // Passing "支付宝支付" as pay_type labels the order on the server side.
                                zhifubaoPay(pey_money, score, pey_money,"支付宝支付");
                            } catch (Exception e) {
                                btn_sure.setClickable(true);
                                e.printStackTrace();
                            }
                        } else {
                            btn_sure.setClickable(true);
                            Toast.makeText(mContext,"请检查支付金额",Toast.LENGTH_SHORT).show();

                        }
                    }else if (rb_chuzhi.isChecked()){
                        // Stored-value route: no payment app is involved, buyP posts the points
                        // and amount and finishes on the server reply.
                        if (TextUtils.isEmpty(pey_money)) {
                            btn_sure.setClickable(true);
                            Toast.makeText(mContext,"支付金额不能为空",Toast.LENGTH_SHORT).show();
                        } else if (Double.parseDouble(pey_money) > 0) {
                            try {
                                //储值支付
                                buyP(score, pey_money,"储值支付");
                            } catch (Exception e) {
                                btn_sure.setClickable(true);
                                e.printStackTrace();
                            }
                        } else {
                            btn_sure.setClickable(true);
                            Toast.makeText(mContext,"请检查支付金额",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        // Reached when none of the three radio buttons is checked.
                        btn_sure.setClickable(true);
                        Toast.makeText(mContext, "请选择付款方式", Toast.LENGTH_SHORT).show();
                    }

                }else {
                    // The button is not disabled in this branch, so it stays usable.
                    Toast.makeText(mContext, "操作频繁 请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts the WeChat order to HandlerCode.weixinPay; on error code 0 the reply is parsed again
     * as Result_PayWX_suc and passed to genPayReq, which launches WeChat.
     */
    private void weixinPay(String pey_money,String pscore,String pay_money,String pay_type){
        // Hiding the button and showing progress before the post means each callback branch below
        // must restore or replace this state.
        btn_sure.setClickable(false);
        progress.setVisibility(View.VISIBLE);
        btn_sure.setVisibility(View.GONE);
        // The user id is read from shared preferences under "user_id" and sent with the order.
        String uid = SharePreUtil.GetShareString(mContext, "user_id");
        OkHttpManager.Param[] params = {new OkHttpManager.Param("user_id", uid),
                new OkHttpManager.Param("totalMoney", pey_money),
                new OkHttpManager.Param("body", "购买P积分"),
                new OkHttpManager.Param("pscore",pscore),
                new OkHttpManager.Param("pay_money",pay_money),
                new OkHttpManager.Param("pay_type",pay_type),

        };
        Log.i("dove",HandlerCode.weixinPay+"-"+uid+"-"+pey_money+"-"+pscore+"-"+pay_money+"-"+pay_type+"微信购买P积分");
        OkHttpManager.getInstance().postNet(HandlerCode.weixinPay, new OkHttpManager.ResultCallback() {
            @Override
            public void onFailed(Request request, Exception e) {
                btn_sure.setClickable(true);
                btn_sure.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                Toast.makeText(mContext, "服务连接异常，请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                // Progress is hidden first for every reply; genPayReq leaves the button hidden
                // while WeChat is open.
                progress.setVisibility(View.GONE);
                Log.i("dove", response);
                Gson gson = new Gson();
                try {
                    // The reply is parsed once as Result to read the error code, then again into
                    // the type that branch needs.
                    Result result = gson.fromJson(response, Result.class);
                    if (result != null) {
                        if (result.getError() == 0) {
                            Result_PayWX_suc rss = gson.fromJson(response, Result_PayWX_suc.class);
                            if (rss!=null){
                                genPayReq(rss);
                            }else {
                                btn_sure.setClickable(true);
                                btn_sure.setVisibility(View.VISIBLE);
                                Toast.makeText(mContext, "请求失败", Toast.LENGTH_SHORT).show();
                            }
                        } else if (result.getError() == 1) {
                            btn_sure.setClickable(true);
                            btn_sure.setVisibility(View.VISIBLE);
                            ErrorResult er = gson.fromJson(response, ErrorResult.class);
                            Toast.makeText(mContext, "" + er.getMsg(), Toast.LENGTH_SHORT).show();
                        } else if (result.getError() == 403) {
                            // 403 sends the user to LoginActivity and closes this screen, so the
                            // button is not restored.
                            startActivity(new Intent(PayActivity.this, LoginActivity.class));
                            finish();
                            ErrorResult er = gson.fromJson(response, ErrorResult.class);
                            Toast.makeText(mContext, "" + er.getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            btn_sure.setClickable(true);
                            btn_sure.setVisibility(View.VISIBLE);
                            Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        btn_sure.setClickable(true);
                        btn_sure.setVisibility(View.VISIBLE);
                        Toast.makeText(mContext, "请求失败2", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    btn_sure.setClickable(true);
                    btn_sure.setVisibility(View.VISIBLE);
                    Toast.makeText(mContext, "请求失败1", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, params);
    }

    /**
     *调起微信支付
     * @param rss
     */
    private void genPayReq(Result_PayWX_suc rss) {
        // Copies the seven signing fields from the server's list object into a PayReq, registers
        // the appid, and sends the request to the WeChat app.
        btn_sure.setClickable(false);
        btn_sure.setVisibility(View.GONE);
        request = new PayReq();
        // Without the list object there is nothing to sign, so the attempt fails locally and the
        // button is restored.
        if (rss.getList() != null) {
            request.appId = rss.getList().getAppid();
            request.partnerId = rss.getList().getPartnerid();
            request.prepayId = rss.getList().getPrepayid();
            request.packageValue = rss.getList().getPackageX();
            request.nonceStr = rss.getList().getNoncestr();
            request.timeStamp = rss.getList().getTimestamp();
            request.sign = rss.getList().getSign();
            wxapi.registerApp(rss.getList().getAppid());//registerApp appId
            // The outcome does not return from this call; it arrives later as a BaseResp in
            // onEvent, which restores or finishes.
            wxapi.sendReq(request);//调起微信APP的接口
        }else{
            btn_sure.setVisibility(View.VISIBLE);
            btn_sure.setClickable(true);
            Toast.makeText(mContext,"支付失败，请重试",Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 向后台请求支付宝订单信息
     */
    private void zhifubaoPay(String pey_money,String pscore,String pay_money,String pay_type) {
        // Posts the order to HandlerCode.zhifubaoPay; on error code 0 the reply's list value is
        // the order string handed to payV2.
        btn_sure.setClickable(false);
        progress.setVisibility(View.VISIBLE);
        btn_sure.setVisibility(View.GONE);
        // Same "user_id" preference as the WeChat route.
        String uid = SharePreUtil.GetShareString(mContext, "user_id");
        OkHttpManager.Param[] params = {new OkHttpManager.Param("user_id", uid),
                new OkHttpManager.Param("totalAmount",pey_money),
                new OkHttpManager.Param("subject","订单支付"),
                new OkHttpManager.Param("pscore",pscore),
                new OkHttpManager.Param("pay_money",pay_money),
                new OkHttpManager.Param("pay_type",pay_type)
        };
        Log.i("dove",HandlerCode.zhifubaoPay+"-"+uid+"-"+pey_money+"-"+pscore+"-"+pay_money+"--"+pay_type+"支付宝购买P积分");
        OkHttpManager.getInstance().postNet(HandlerCode.zhifubaoPay, new OkHttpManager.ResultCallback() {
            @Override
            public void onFailed(Request request, Exception e) {
                progress.setVisibility(View.GONE);
                btn_sure.setClickable(true);
                btn_sure.setVisibility(View.VISIBLE);
                Toast.makeText(mContext, "服务连接异常，登录失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                progress.setVisibility(View.GONE);
                Log.i("dove", response);
                Gson gson = new Gson();
                try {
                    Result result = gson.fromJson(response, Result.class);
                    if (result != null) {
                        if (result.getError() == 0) {
                            // If rss is null, getList throws and the catch below restores the
                            // button.
                            Result_PayZFB_suc rss = gson.fromJson(response, Result_PayZFB_suc.class);
                            payV2(rss.getList());
                        } else if (result.getError() == 1) {
                            btn_sure.setClickable(true);
                            btn_sure.setVisibility(View.VISIBLE);
                            ErrorResult er = gson.fromJson(response, ErrorResult.class);
                            Toast.makeText(mContext, er.getMsg() + "", Toast.LENGTH_SHORT).show();
                        } else if (result.getError() == 403) {
                            // Same login redirect as the WeChat route; the screen closes without
                            // restoring the button.
                            startActivity(new Intent(PayActivity.this, LoginActivity.class));
                            finish();
                            ErrorResult er = gson.fromJson(response, ErrorResult.class);
                            Toast.makeText(mContext, "" + er.getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            btn_sure.setClickable(true);
                            btn_sure.setVisibility(View.VISIBLE);
                            Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        btn_sure.setClickable(true);
                        btn_sure.setVisibility(View.VISIBLE);
                        Toast.makeText(mContext, "2后台数据异常", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    btn_sure.setClickable(true);
                    btn_sure.setVisibility(View.VISIBLE);
                    Toast.makeText(mContext, "1后台数据异常", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, params);
    }

    /**
     * 初始化view
     */
    private void initView() {
        // Binds the views and gives each payment row and its radio button the same listener. That
        // listener checks its own button, unchecks the other two, relabels the confirm button and
        // sets type, keeping only one route checked.
        progress = (RelativeLayout) findViewById(R.id.loading);
        btn_sure = (Button) findViewById(R.id.btn_pay_sure);
        tv_money_value = (TextView) findViewById(R.id.tv_money_value);
        rb_zhifubao = (RadioButton) findViewById(R.id.rb_zhifubao);
        rb_weixin = (RadioButton) findViewById(R.id.rb_weixin);
        rb_chuzhi = (RadioButton) findViewById(R.id.rb_chuzhi);
        rl_pay_chuzhi = (RelativeLayout) findViewById(R.id.rl_pay_chuzhi);
        rl_pay_weixin = (RelativeLayout) findViewById(R.id.rl_pay_weixin);
        rl_pay_zhifubao = (RelativeLayout) findViewById(R.id.rl_pay_zhifubao);
        rl_pay_chuzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored-value selector sets type to 1, the same value as the WeChat
                // selectors.
                type = 1;
                rb_weixin.setChecked(false);
                rb_zhifubao.setChecked(false);
                rb_chuzhi.setChecked(true);
                btn_sure.setText("储值支付");
            }
        });
        rb_chuzhi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                type = 1;
                rb_weixin.setChecked(false);
                rb_zhifubao.setChecked(false);
                rb_chuzhi.setChecked(true);
                btn_sure.setText("储值支付");
            }
        });
        rl_pay_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = 1;
                rb_weixin.setChecked(true);
                rb_chuzhi.setChecked(false);
                rb_zhifubao.setChecked(false);
                btn_sure.setText("微信支付");
            }
        });
        rb_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = 1;
                rb_weixin.setChecked(true);
                rb_zhifubao.setChecked(false);
                rb_chuzhi.setChecked(false);
                btn_sure.setText("微信支付");
            }
        });
        rl_pay_zhifubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the Alipay selectors set type to 2.
                type = 2;
                rb_zhifubao.setChecked(true);
                rb_weixin.setChecked(false);
                rb_chuzhi.setChecked(false);
                btn_sure.setText("支付宝支付");
            }
        });
        rb_zhifubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = 2;
                rb_zhifubao.setChecked(true);
                rb_weixin.setChecked(false);
                rb_chuzhi.setChecked(false);
                btn_sure.setText("支付宝支付");
            }
        });
    }

    /**
     * 支付宝支付业务
     */
    public void payV2(final String myorderInfo) {
        // Runs the Alipay flow and delivers the outcome to mHandler. PayTask.payV2 blocks until
        // the Alipay flow ends, so it runs on a new thread rather than the main thread.
        progress.setVisibility(View.VISIBLE);
        btn_sure.setVisibility(View.GONE);
        btn_sure.setClickable(false);
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // PayTask is given this activity so the SDK can show its own payment screens over
                // it.
                PayTask alipay = new PayTask(PayActivity.this);
                Map<String, String> result = alipay.payV2(myorderInfo, true);
                Log.i("msp", result.toString());

                // The result map is wrapped in a message tagged SDK_PAY_FLAG so mHandler can read
                // it on the main thread and update the views.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 微信支付回调接口
     * @param baseResp
     */
    public void onEvent(BaseResp baseResp) {
        // Progress is hidden for every result, including a null one, which otherwise leaves the
        // button state unchanged.
        progress.setVisibility(View.GONE);
        Log.e("dove", "微信支付回调");
        if (baseResp != null) {
            switch (baseResp.errCode) {
                // Cancelling re-enables the button without counting as a failure.
                case BaseResp.ErrCode.ERR_USER_CANCEL://取消支付
                    btn_sure.setClickable(true);
                    btn_sure.setVisibility(View.VISIBLE);
                    Toast.makeText(PayActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
                    break;
                // Success finishes the screen with the WeChat route name as the result type.
                case BaseResp.ErrCode.ERR_OK:
                    //提示框提示支付成功
                    Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    btn_sure.setVisibility(View.GONE);
                    finishBack("微信支付");
                    break;
                // Any other error code is shown as a failed payment and allows a retry.
                default:
                    btn_sure.setClickable(true);
                    btn_sure.setVisibility(View.VISIBLE);
                    Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
  
    /**
     * Returns pey_money as "data" and the route label as "type_name" with result code
     * HandlerCode.PAY_SUC_BAC, then closes. The caller sees the amount from the last confirm
     * click.
     */
    private void finishBack(String type){
        Intent intent = new Intent();
        intent.putExtra("data", pey_money);
        intent.putExtra("type_name", type);
        setResult(HandlerCode.PAY_SUC_BAC,intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistering balances the register in onCreate; without it the bus keeps a reference to
        // the closed activity and would keep delivering results to it.
        super.onDestroy();
        //解除注册
        EventBus.getDefault().unregister(this);
    }

    /**
     * Posts the stored-value purchase to HandlerCode.payPScore; the confirm handler has already
     * made the button unclickable before this runs.
     */
    private void buyP(String pScore,String pay_money,String pay_type) {
        progress.setVisibility(View.VISIBLE);
        btn_sure.setVisibility(View.GONE);
        // Same "user_id" preference as the other routes.
        String uid = SharePreUtil.GetShareString(mContext, "user_id");
        OkHttpManager.Param[] params = {new OkHttpManager.Param("user_id", uid),
                new OkHttpManager.Param("pscore",pScore),
                new OkHttpManager.Param("pay_money", pay_money),
                new OkHttpManager.Param("pay_type", pay_type)
        };
        Log.i("dove", HandlerCode.payPScore+"");
        OkHttpManager.getInstance().postNet(HandlerCode.payPScore, new OkHttpManager.ResultCallback() {
            @Override
            public void onFailed(Request request, Exception e) {
                progress.setVisibility(View.GONE);
                btn_sure.setVisibility(View.VISIBLE);
                btn_sure.setClickable(true);
                Toast.makeText(mContext, "服务连接异常，登录失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                progress.setVisibility(View.GONE);
                Log.i("dove", response);
                Gson gson = new Gson();
                try {
                    Result result = gson.fromJson(response, Result.class);
                    if (result != null) {
                        // On success the account info in MainActivity is refreshed before
                        // finishing, and pay_type ("储值支付") is returned as the route name.
                        if (result.getError() == 0) {
                            MainActivity.initMainActity().getAccountInfo();//刷新用户钱包中的P积分信息
                            Toast.makeText(mContext, "购买P积分成功", Toast.LENGTH_SHORT).show();
                            btn_sure.setVisibility(View.GONE);
                            finishBack(pay_type);
                        } else if (result.getError() == 1) {
                            ErrorResult er = gson.fromJson(response, ErrorResult.class);
                            btn_sure.setVisibility(View.VISIBLE);
                            btn_sure.setClickable(true);
                            // The server message is shown with a long toast, unlike the other
                            // routes.
                            Toast.makeText(mContext, er.getMsg() + "", Toast.LENGTH_LONG).show();
                        } else if (result.getError() == 403) {
                            // Same login redirect as the other routes, closing the screen without
                            // restoring the button.
                            startActivity(new Intent(PayActivity.this, LoginActivity.class));
                            finish();
                            ErrorResult er = gson.fromJson(response, ErrorResult.class);
                            Toast.makeText(mContext, "" + er.getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            btn_sure.setVisibility(View.VISIBLE);
                            btn_sure.setClickable(true);
                            Toast.makeText(mContext, "购买P积分失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        btn_sure.setVisibility(View.VISIBLE);
                        btn_sure.setClickable(true);
                        Toast.makeText(mContext, "2后台数据异常", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    btn_sure.setVisibility(View.VISIBLE);
                    btn_sure.setClickable(true);
                    Toast.makeText(mContext, "1后台数据异常", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, params);

    }
}
