/*
 * Runs the login screen. If a stored user id exists it goes straight to MainActivity; otherwise it
 * shows an agreement dialog, wires up the form and posts the credentials through OkHttpManager.
 * Login takes two steps: the login button validates the input and shows the cached "book_info"
 * text in a panel, and that panel's confirm button sends the request using the name and pwd saved
 * on the earlier tap. Each response is parsed twice with Gson, first as Result to read the error
 * code and then as the typed result. On a successful login, the is_old flag and the region code
 * decide between storing user_id and opening MainActivity, or showing an area dialog whose
 * callback calls upDateRegionCode; that method stores the id only after the server confirms. A
 * hidden six-tap gesture on the top area opens a dialog that rewrites HandlerCode's base URLs.
 */
package com.prisaria.zydshoper.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.activity.base.BaseActivity;
import com.prisaria.zydshoper.application.App;
import com.prisaria.zydshoper.bean.ErrorResult;
import com.prisaria.zydshoper.bean.LoginResult;
import com.prisaria.zydshoper.bean.Result;
import com.prisaria.zydshoper.bean.Result_BookInfo;
import com.prisaria.zydshoper.dialog.PopDialog;
import com.prisaria.zydshoper.dialog.ResultToBack;
import com.prisaria.zydshoper.dialog.ResultToBack.ResultAreasBack;
import com.prisaria.zydshoper.dialog.UpdateAreasDialog;
import com.prisaria.zydshoper.dialog.UpdateAreasOldDialog;
import com.prisaria.zydshoper.net.OkHttpManager;
import com.prisaria.zydshoper.net.OkHttpManager.Param;
import com.prisaria.zydshoper.net.OkHttpManager.ResultCallback;
import com.prisaria.zydshoper.utils.HandlerCode;
import com.prisaria.zydshoper.utils.SharePreUtil;
import com.prisaria.zydshoper.view.AgreementDialog;
import com.prisaria.zydshoper.view.QMUITouchableSpan;
import com.prisaria.zydshoper.view.XyActivity;
import com.prisaria.zydshoper.view.YsActivity;

import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_name;
    private EditText et_pwd;
    private Button btn_login;
    private Button btn_pop_sure;
    private TextView getPwd;
    private AlertDialog alertDialog2;
    /**
     * Set only when the login button passes validation. btn_pop_sure reuses these values rather
     * than reading the inputs again.
     */
    private String name;
    private String pwd;
    /**
     * Panel that shows the cached agreement text after validation; its confirm button starts the
     * network login.
     */
    private LinearLayout pop_shop;
    private LinearLayout li_book;
    private TextView tv_pop_text;
    private CheckBox ck;
    private Boolean is_test = false;
    private int login_count = 0;
    /**
     * Cleared when the user accepts the agreement dialog.
     */
    public boolean isFirstUse = true;
    private TextView yhxy;
    private TextView ys;
    /**
     * Loading overlay, shown while the login or region request is in flight.
     */
    private RelativeLayout progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        is_test = getIntent().getBooleanExtra("is_text", false);
        //判断sharepeference中是否有user_id这个字段
        String uid = SharePreUtil.GetShareString(mContext, "user_id");
        // user_id is written only on the success paths below, so a non-empty value means an
        // earlier login finished. The return keeps initView and the agreement dialog from running
        // on an activity that is already finishing.
        if (!TextUtils.isEmpty(uid)) {
            startActivity(new Intent(mActivity, MainActivity.class));
            finish();
            return;
        }
        //初始化界面组件
        initView();
        //为顶部区域添加连续点击事件
        client6Hand();

        // Shown every time the screen gets past the user_id check. The text goes through
        // generateSp so that the two bracketed titles become tappable links.
        AgreementDialog agreementDialog = new AgreementDialog(this,generateSp("请你务必审慎阅读，充分理解\"服务协议\"和隐私政策各条款，包括但不限于：为了更好的向你提供服务，我们需要收集你的设备标识，操作日志等信息用于分析，优化应用性能。你可阅读《服务协议》和《隐私政策》了解详细信息。如果你同意，请点击下面按钮开始接受我们的服务。"),null,"服务协议和隐私政策");
        agreementDialog.setBtName("同意","不同意").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting clears isFirstUse and calls App.init(); declining finishes the
                // activity, so the form is never used.
                switch (v.getId()) {
                    case R.id.tv_dialog_ok:
                        isFirstUse=false;
                        App.init();
                        break;
                    case R.id.tv_dialog_no:
                        finish();
                        break;
                }
            }
        }).show();
    }

    /**
     * Attaches a QMUITouchableSpan to each occurrence of the two bracketed titles: the first opens
     * XyActivity and the second YsActivity. Both loops share curIndex, so the second title is
     * searched only after the last match of the first. In the text passed above, the service title
     * comes before the privacy title, so both get a span. The quoted "服务协议" without book-title
     * brackets is not matched.
     */
    private SpannableString generateSp(String dialogContent) {
        String high_light_1 = "《服务协议》";
        String high_light_2 = "《隐私政策》";

        SpannableString sp = new SpannableString(dialogContent);

        int curIndex = 0;
        int index;
        // indexOf returns -1 once no match is left, which ends the loop. Moving curIndex to
        // indexEnd stops the same match from being found again.
        while ((index = dialogContent.indexOf(high_light_1, curIndex))>-1){
            final int indexEnd=index+high_light_1.length();
            QMUITouchableSpan qTouchableSpan = new QMUITouchableSpan(getResources().
                    getColor(R.color.blue),getResources().getColor(R.color.white),getResources().getColor(R.color.white),getResources().getColor(R.color.white)) {
                @Override
                public void onSpanClick(View widget) {
                    startActivity(new Intent(mActivity, XyActivity.class));
                }
            };
            // The span covers [index, indexEnd). For example, a match at 60 with a six-character
            // title covers 60 to 65, with 66 excluded.
            sp.setSpan(qTouchableSpan, index, indexEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            curIndex = indexEnd;

        }
        // Starts from the curIndex left by the first loop rather than from 0.
        while ((index = dialogContent.indexOf(high_light_2, curIndex))>-1){
            final int indexEnd=index+high_light_2.length();
            QMUITouchableSpan qTouchableSpan = new QMUITouchableSpan(getResources().
                    getColor(R.color.blue),getResources().getColor(R.color.white),getResources().getColor(R.color.white),getResources().getColor(R.color.white)) {
                @Override
                public void onSpanClick(View widget) {
                    startActivity(new Intent(mActivity, YsActivity.class));
                }
            };
            sp.setSpan(qTouchableSpan, index, indexEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            curIndex = indexEnd;

        }
        return sp;
    }

    /**
     * Shows the toast right away and again every 3000 ms on one Timer. A second Timer fires once
     * after cnt ms and cancels the toast and both timers. With cnt 800, as used below, the
     * repeating task runs only once, at 0 ms, before it is stopped. Both tasks run on Timer
     * threads, not on the main thread.
     */
    public void showMyToast(final Toast toast, final int cnt) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.show();
            }
        }, 0, 3000);
        final Timer stop = new Timer();
        stop.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                timer.cancel();
                stop.cancel();
            }
        }, cnt);

    }

    /**
     * Opens the address chooser after six taps on the top area within three seconds.
     */
    private void client6Hand() {
        //对顶部区域添加点击事件，持续点击六次，弹出单选对话框
        findViewById(R.id.li_login_top).setOnClickListener(new View.OnClickListener() {
            static final int COUNTS = 6;//点击次数

            static final long DURATION = 3 * 1000;//规定有效时间

            // Sliding window of the last six tap times, oldest in slot 0. Slots start at 0 until
            // six taps have been recorded.
            long[] mHits = new long[COUNTS];

            @Override
            public void onClick(View v) {

                // Shifts every entry one slot to the left, dropping the oldest, so the newest time
                // can go in the last slot.
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);

                mHits[mHits.length - 1] = SystemClock.uptimeMillis();

                // Fires when the oldest of the last six taps is within 3000 ms of now. Example:
                // taps at uptime 100000, 100500 … 102500; on the sixth tap mHits[0] = 100000 ≥
                // 102500 − 3000 = 99500, so it fires. The array is not reset, so a seventh tap at
                // 103000 fires again (100500 ≥ 100000).
                if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
                    Toast tt = Toast.makeText(LoginActivity.this, "已进入调试模式", Toast.LENGTH_SHORT);
                    showMyToast(tt, 800);
                    showSingleAlertDialog();

                }
            }
        });
    }

    /**
     * Item picked in the address dialog. It is reset to 0 each time the dialog opens so that it
     * matches the item preselected there.
     */
    public int selectUrlIndex = 0;

    public void showSingleAlertDialog() {
        selectUrlIndex = 0;
        final String[] items = {"测试-203.0.113.10)", "正式-shop.example"};
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this); // context为当前Activity上下文
        alertBuilder.setTitle("地址选择");
        /**
         * 第一个参数：弹出框的信息集合，一般为字符串集合
         * 第二个参数：默认选中项的索引，0表示数组的第一项被选中
         * 第三个参数：勾选事件监听
         */
        alertBuilder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int i) {
                selectUrlIndex = i;
            }
        });

        alertBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //获取选中的项
                String val = items[selectUrlIndex];
                // val is taken straight from items, so the reference comparisons with items[0] and
                // items[1] match the chosen element.
                if (val == items[0]) {
                    // Both base fields are set before HandlerCode.initUrl() is called, so that
                    // call sees the new values. The change lives only in HandlerCode's static
                    // fields.
                    HandlerCode.BaseUrl = "http://203.0.113.10:8080/app";
                    HandlerCode.BaseH5Url = "http://203.0.113.10:8080/jy_h5";
                    HandlerCode.initUrl();
                    Toast.makeText(LoginActivity.this, "已进入测试环境", Toast.LENGTH_SHORT).show();
                } else if (val == items[1]) {
                    HandlerCode.BaseUrl = "https://shop.example/app";
                    HandlerCode.BaseH5Url = "http://shop.example/jy_h5";
                    HandlerCode.initUrl();
                    Toast.makeText(LoginActivity.this, "已进入正式环境", Toast.LENGTH_SHORT).show();
                }

                // alertDialog2 holds the dialog built below; dismissing it closes the chooser.
                alertDialog2.dismiss();

            }

        });

        alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                alertDialog2.dismiss();

            }
        });
        //参数都设置完成了，创建并显示出来
        alertDialog2 = alertBuilder.create();
        // Touching outside does not close the dialog; only the two buttons do.
        alertDialog2.setCanceledOnTouchOutside(false);
        alertDialog2.show();

    }

    /**
     * Binds the views and routes clicks on seven of them to this activity's onClick, which
     * switches on the view id.
     */
    public void initView() {

        yhxy = (TextView) findViewById(R.id.yhxy);
        ys = (TextView) findViewById(R.id.ys);
        pop_shop = (LinearLayout) findViewById(R.id.pop_shop);
        tv_pop_text = (TextView) findViewById(R.id.tv_pop_text);

        getPwd = (TextView) findViewById(R.id.login_forget_pwd);

        progress = (RelativeLayout) findViewById(R.id.loading);

        li_book = (LinearLayout) findViewById(R.id.li_login_book);

        ck = (CheckBox) findViewById(R.id.ck);

        et_name = (EditText) findViewById(R.id.et_login_name);
        // Shows a phone-number keypad for the account, which is sent as "tel".
        et_name.setInputType(InputType.TYPE_CLASS_PHONE);
        et_pwd = (EditText) findViewById(R.id.et_login_pwd);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_pop_sure = (Button) findViewById(R.id.btn_pop_sure);

        btn_login.setOnClickListener(this);
        btn_pop_sure.setOnClickListener(this);
        getPwd.setOnClickListener(this);
        li_book.setOnClickListener(this);
        pop_shop.setOnClickListener(this);
        yhxy.setOnClickListener(this);
        ys.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.li_login_book:
                // If "book_info" is missing, getBookInfo fetches it, caches it and shows it in
                // PopDialog; otherwise the cached text is shown directly.
                String bookInfo = SharePreUtil.GetShareString(mContext, "book_info");
                if (TextUtils.isEmpty(bookInfo)) {
                    //没有获取到数据
                    getBookInfo();
                } else {
                    PopDialog.showPopwindow(mContext, mActivity, bookInfo);
                }

                break;
            case R.id.btn_login:
                // The agreement checkbox is checked before anything else, so an unchecked box
                // stops the flow even when the fields are empty.
                if (!ck.isChecked()) {
                    Toast.makeText(LoginActivity.this, "请勾选《用户协议》和《隐私政策》", Toast.LENGTH_LONG).show();
                    return;
                }
                HandlerCode.hideKeyboard(mActivity);
                name = et_name.getText().toString().trim();
                pwd = et_pwd.getText().toString().trim();

                // After validation the cached text goes into the pop_shop panel. If nothing is
                // cached, getBookInfo shows a PopDialog instead and fills the cache, so the user
                // has to tap login again to reach the panel.
                if (checkInfo(name, pwd)) {
                    String books = SharePreUtil.GetShareString(mContext, "book_info");
                    if (TextUtils.isEmpty(books)) {
                        //没有获取到数据
                        getBookInfo();
                    } else {
                        pop_shop.setVisibility(View.VISIBLE);
                        tv_pop_text.setText(books);
                    }


                }

                break;
            case R.id.login_forget_pwd:
                // Request code 1002 is the one checked in onActivityResult.
                startActivityForResult(new Intent(mActivity, ForgetPwdActivity.class), 1002);
                break;
            case R.id.yhxy:
                startActivity(new Intent(mActivity, XyActivity.class));
                break;
            case R.id.ys:
                startActivity(new Intent(mActivity, YsActivity.class));
                break;
            case R.id.btn_pop_sure:
                // Hides the panel, then checks the saved name and pwd again before calling
                // httpLogin. Those are the values captured on the login tap.
                pop_shop.setVisibility(View.GONE);
                if (checkInfo(name, pwd)) {
                    //通过本地判别，下面是网络请求
                    httpLogin(name, pwd);
                }

                break;
        }

    }

    /**
     * 数据校验（本地）
     *
     * @param name
     * @param pwd
     */
    private Boolean checkInfo(String name, String pwd) {
        // Checks the account before the password and shows one toast for the first empty value.
        // TextUtils.isEmpty treats both null and "" as empty, so a confirm tap with name still
        // null stops here.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(getApplicationContext(), "用户账号不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(getApplicationContext(), "用户密码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Disables the login button and shows the overlay, then posts tel and pwd to
     * HandlerCode.Login.
     */
    private void httpLogin(String name, final String password) {
        btn_login.setClickable(false);
        progress.setVisibility(View.VISIBLE);
        Param[] params = new Param[] {
                new Param("tel",name),
                new Param("pwd",password) };
        Log.i("dove",HandlerCode.Login+"--"+name);
        OkHttpManager.getInstance().postNet(HandlerCode.Login, new ResultCallback() {

            @Override
            public void onFailed(Request request, Exception e) {
                btn_login.setClickable(true);
                progress.setVisibility(View.GONE);
                Toast.makeText(mContext, "服务连接异常，登录失败", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess(String response) {
                Log.i("dove", response);
                // The overlay is hidden on any response, but the button is re-enabled only on the
                // failure branches. On success it stays disabled while a dialog or navigation
                // follows.
                progress.setVisibility(View.GONE);


                Gson gson = new Gson();
                try {
                    // Reads only the shared error code. 0 means success and the body is parsed
                    // again as LoginResult, 1 means the body is parsed as ErrorResult for the
                    // server message, and any other value gives a generic failure toast.
                    Result result = gson.fromJson(response, Result.class);//获取提交数据的结果（成功或失败）
                    if (result != null) {
                        if (result.getError() == 0) {
                            //success--登录成功
                            LoginResult loginResult = gson.fromJson(response, LoginResult.class);
                            // The uid is taken from the first list entry. An empty or missing list
                            // takes the failure branch further down.
                            if (loginResult != null && loginResult.getList() != null && loginResult.getList().size() > 0) {
                                final String uid = loginResult.getList().get(0).getUid();
                                //清空本地缓存的用户信息
                                SharePreUtil.SetShareString(mContext, "user_info", "");
                                SharePreUtil.SetShareString(mContext, "user_AccountInfo", "");
                                //这里需要判断用户是否属于老用户 老用户 新用户
                                if (null == loginResult.getList().get(0).getIs_old()) {
                                    //新用户
                                    if (null == loginResult.getList().get(0).getRegion_code() || loginResult.getList().get(0).getRegion_code().equals("")) {
                                        //没有地址，先选择地址
                                        UpdateAreasDialog.showPopwindow(mContext, mActivity, new ResultToBack() {
                                            @Override
                                            public void onSuccess(String response, String response1) {
                                                //填写地址后更新地址
                                                upDateRegionCode(uid, response, response1, password);

                                            }
                                        });
                                    } else {
                                        // Storing user_id here makes later launches skip this
                                        // screen in onCreate.
                                        SharePreUtil.SetShareString(mContext, "user_id", uid);
                                        startActivity(new Intent(mActivity, MainActivity.class));
                                        finish();
                                    }


                                } else {
                                    // A null is_old takes the region check above. "是" opens the
                                    // old-user area dialog, whose callback supplies its own
                                    // password for the update. Any other value goes through the
                                    // same region check as a new user.
                                    if ("是".equals(loginResult.getList().get(0).getIs_old())) {
                                        //是老用户
                                        UpdateAreasOldDialog.showPopwindow(mContext, mActivity, new ResultAreasBack() {
                                            @Override
                                            public void onSuccess(String response, String code, String pwd) {
                                                upDateRegionCode(uid, response, code, pwd);
                                            }
                                        });
                                    } else {
                                        // A missing or empty region code opens the area dialog;
                                        // the update then sends the login password.
                                        if (null == loginResult.getList().get(0).getRegion_code() || loginResult.getList().get(0).getRegion_code().equals("")) {
                                            //没有地址，先选择地址
                                            UpdateAreasDialog.showPopwindow(mContext, mActivity, new ResultToBack() {
                                                @Override
                                                public void onSuccess(String response, String response1) {
                                                    //填写地址后更新地址
                                                    upDateRegionCode(uid, response, response1, password);

                                                }
                                            });
                                        } else {
                                            SharePreUtil.SetShareString(mContext, "user_id", uid);
                                            startActivity(new Intent(mActivity, MainActivity.class));
                                            finish();
                                        }

                                    }

                                }

                            } else {
                                // Error 0 but no user entry: the button is re-enabled and no id is
                                // stored.
                                btn_login.setClickable(true);
                                Toast.makeText(mContext, "获取用户信息失败", Toast.LENGTH_SHORT).show();
                                Log.i("dove", "3登录请求数据解析异常");
                            }


                        } else if (result.getError() == 1) {
                            btn_login.setClickable(true);
                            // ErrorResult carries the server's message. Appending "" turns a null
                            // message into the text "null".
                            ErrorResult errorResult = gson.fromJson(response, ErrorResult.class);
                            Toast.makeText(mContext, errorResult.getMsg() + "", Toast.LENGTH_SHORT).show();
                        } else {
                            btn_login.setClickable(true);
                            Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
                        }


                    } else {
                        btn_login.setClickable(true);
                        Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
                        Log.i("dove", "2登录请求数据解析异常");
                    }
                } catch (Exception e) {
                    btn_login.setClickable(true);
                    Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
                    Log.i("dove", "登录请求数据解析异常");
                    e.printStackTrace();

                }
            }
        }, params);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request 1002 with result code 1003. The phone and pwd extras fill the form,
        // and the user still has to tap login.
        if (requestCode == 1002 && resultCode == 1003) {
            String phone = data.getStringExtra("phone");
            String pwd = data.getStringExtra("pwd");
            et_name.setText(phone);
            et_pwd.setText(pwd);
        }
    }

    /**
     * Posts type=Android_business to HandlerCode.getBookInfo. It does not touch the login button
     * or the overlay, and a failure only shows a toast or a log line.
     */
    private void getBookInfo() {

        Param[] params = new Param[]{
                new Param("type", "Android_business")
        };
        Log.i("dove", HandlerCode.getBookInfo);
        OkHttpManager.getInstance().postNet(HandlerCode.getBookInfo, new ResultCallback() {
            @Override
            public void onFailed(Request request, Exception e) {
                Toast.makeText(mContext, "服务连接异常，登录失败", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess(String response) {
                Log.i("dove", response);

                Gson gson = new Gson();
                try {
                    Result result = gson.fromJson(response, Result.class);//获取提交数据的结果（成功或失败）
                    if (result != null) {
                        if (result.getError() == 0) {
                            Result_BookInfo bookResult = gson.fromJson(response, Result_BookInfo.class);
                            // Caching the list under "book_info" means the next login tap shows
                            // the pop_shop panel instead of fetching again.
                            SharePreUtil.SetShareString(mContext, "book_info", bookResult.getList());
                            PopDialog.showPopwindow(mContext, mActivity, bookResult.getList());
                        } else if (result.getError() == 1) {

                            ErrorResult errorResult = gson.fromJson(response, ErrorResult.class);
                            Toast.makeText(mContext, errorResult.getMsg() + "", Toast.LENGTH_SHORT).show();
                            Log.i("dove", errorResult.getMsg());
                        } else {
                            Log.i("dove", "请求错误");
                        }


                    } else {
                        Log.i("dove", "2登录请求数据解析异常");
                    }
                } catch (Exception e) {
                    Log.i("dove", "登录请求数据解析异常");
                    e.printStackTrace();

                }
            }
        }, params);
    }

    /**
     * Sends uid, the region name and code from the area dialog, and a password to
     * HandlerCode.updateArea. user_id is stored and MainActivity opened only when the error code
     * is 0.
     */
    private void upDateRegionCode(final String uid, String response, String response1, String pwd) {
        btn_login.setClickable(false);
        progress.setVisibility(View.VISIBLE);
        Param[] params = new Param[] {
                new Param("uid",uid),
                new Param("regionName",response),
                new Param("regionCode",response1),
                new Param("pwd",pwd)
        };
        OkHttpManager.getInstance().postNet(HandlerCode.updateArea, new ResultCallback() {
            @Override
            public void onFailed(Request request, Exception e) {
                btn_login.setClickable(true);
                progress.setVisibility(View.GONE);
                Toast.makeText(mContext, "地址更新失败，请重新尝试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                progress.setVisibility(View.GONE);
                try {
                    Log.i("dove", "upDateRegionCode-" + response);
                    Gson gson = new Gson();
                    Result result = gson.fromJson(response, Result.class);//获取提交数据的结果（成功或失败）
                    // There is no null check here; a null parse result throws inside the try and
                    // is handled by the catch below.
                    if (result.getError() == 0) {
                        Log.i("dove", "地址更新成功");
                        SharePreUtil.SetShareString(mContext, "user_id", uid);
                        startActivity(new Intent(mActivity, MainActivity.class));
                        finish();
                    } else if (result.getError() == 1) {
                        btn_login.setClickable(true);
                        ErrorResult errorResult = gson.fromJson(response, ErrorResult.class);
                        Toast.makeText(mContext, errorResult.getMsg() + "", Toast.LENGTH_SHORT).show();
                    } else {
                        btn_login.setClickable(true);
                        Toast.makeText(mContext, "地址更新失败，请重新尝试", Toast.LENGTH_SHORT).show();
                        Log.i("dove", "地址更新失败");
                    }

                }catch (Exception e){
                    // Any parsing exception re-enables the button so the user can retry the
                    // address update.
                    Toast.makeText(mContext, "地址更新失败，请重新尝试", Toast.LENGTH_SHORT).show();
                    Log.i("dove", "解析异常");
                    btn_login.setClickable(true);
                    e.printStackTrace();
                }
            }
        },params);
    }

}
