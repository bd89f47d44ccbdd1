/*
 * Registers a new member under the logged-in user. onCreate starts getMemberList, whose success
 * feeds initData to fill a ListView through MemberAdapter. The user then picks a region with
 * SelectAreasDialog, which stores regionName and regionCode, and requests an SMS code through
 * getCode; a successful code request stores rpc and starts a 60-second countdown run by handler
 * and timer. The submit button refuses until rpc is set, validates with checkInfo and calls
 * register, which posts rpc's user_id, the stored user_id as parent_user_id, the phone, code,
 * region and password, and finishes the screen on success. Each of the three requests treats error
 * 0 as success, 1 as a message to show and 403 as a return to LoginActivity.
 */
package com.prisaria.zydshoper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.activity.base.BaseActivity;
import com.prisaria.zydshoper.adapter.MemberAdapter;
import com.prisaria.zydshoper.adapter.SelectionUserAdapter;
import com.prisaria.zydshoper.bean.ErrorResult;
import com.prisaria.zydshoper.bean.LoginResult;
import com.prisaria.zydshoper.bean.Member_list;
import com.prisaria.zydshoper.bean.Result;
import com.prisaria.zydshoper.bean.Result_PhoneCode;
import com.prisaria.zydshoper.bean.SelectUser;
import com.prisaria.zydshoper.dialog.ResultToBack;
import com.prisaria.zydshoper.dialog.SelectAreasDialog;
import com.prisaria.zydshoper.net.OkHttpManager;
import com.prisaria.zydshoper.utils.HandlerCode;
import com.prisaria.zydshoper.utils.NoDoubleClickListener;
import com.prisaria.zydshoper.utils.SharePreUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *注册新会员
 *
 */
public class ShoppingNameActivity extends BaseActivity implements View.OnClickListener{
    private EditText merchants_pwd,merchants_phone,merchants_code,merchants_password;
    private TextView merchants_tv_code,tv_select_p,tv_select_c,merchants_hui;
    /**
     * Seconds left on the code countdown. timer lowers it by one per tick and puts it back to 60
     * when it reaches 0.
     */
    private int time=60;
    private Gson gson;
    /**
     * Set only by a successful getCode. Its user_id is what register sends as user_id, and while
     * it is null the submit button shows a toast instead of registering.
     */
    private Result_PhoneCode rpc;
    private RelativeLayout progress,li_select_areas;
    /**
     * Created on the first code request and reused for every countdown; onDestroy clears whatever
     * is still posted to it.
     */
    private Handler handler;
    private Button btn_pro_sure;
    /**
     * Filled by the region dialog: regionName holds the names joined by commas and regionCode the
     * matching code. Both start empty, so registering without a picked region sends empty strings.
     */
    private String regionName="", regionCode="";
    private TextView tv_select_a,tv_members;
    private List<SelectUser> mDataList;
    private List<Member_list.ListBean> list;
    private SelectUser shopInfo=null;
    private LoginResult lr;
    /**
     * Sent to MerchantsActivity as the parentid extra. It starts empty and is overwritten from the
     * adapter's parent_id only when register runs with a loaded member list.
     */
    private String parent="";
    private ImageView merchants_image;
    private MemberAdapter mAdapter;
    private SelectionUserAdapter uAdapter;
    private Member_list.ListBean ml;
    private ListView lv;
    private CheckBox cbDisplayPassword;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoppingname);
        setTitleName("推广会员");
        initView();
        getMemberList();
        list=new ArrayList<Member_list.ListBean>();
    }
    /**
     * The code link, the region row and merchants_hui go through onClick, while the submit button
     * gets its own listener here.
     */
    private void initView(){
        cbDisplayPassword= (CheckBox) findViewById(R.id.cbDisplayPassword);
        merchants_pwd= (EditText) findViewById(R.id.merchants_pwd);
        merchants_phone= (EditText) findViewById(R.id.merchants_phone);
        merchants_code= (EditText) findViewById(R.id.merchants_code);
        merchants_tv_code= (TextView) findViewById(R.id.merchants_tv_code);
        merchants_password= (EditText) findViewById(R.id.merchants_password);
        merchants_image= (ImageView) findViewById(R.id.merchants_image);
        btn_pro_sure= (Button) findViewById(R.id.btn_pro_sure);
        progress= (RelativeLayout) findViewById(R.id.loading);
        tv_select_p= (TextView) findViewById(R.id.tv_select_p);
        tv_select_c= (TextView) findViewById(R.id.tv_select_c);
        tv_select_a= (TextView) findViewById(R.id.tv_select_a);
        merchants_hui= (TextView) findViewById(R.id.merchants_hui);
        li_select_areas= (RelativeLayout) findViewById(R.id.li_select_areas);
        tv_members= (TextView) findViewById(R.id.tv_members);
        lv=(ListView)findViewById(R.id.member_list);
        merchants_tv_code.setOnClickListener(this);
        li_select_areas.setOnClickListener(this);
        merchants_hui.setOnClickListener(this);
        // The click goes on only after a code request has succeeded. Field reads, checks and the
        // register call are wrapped, so an exception is printed and the tap ends there.
        btn_pro_sure.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (rpc==null){
                    Toast.makeText(mContext, "请先获取验证码", Toast.LENGTH_SHORT).show();
                }else {
                    try {
                        String pwd=merchants_pwd.getText().toString().trim();
                        String password=merchants_password.getText().toString().trim();
                        String phone=merchants_phone.getText().toString().trim();
                        String code=merchants_code.getText().toString().trim();
                        // checkInfo shows its own toast on failure, so a false result needs
                        // nothing more here.
                        if (checkInfo(pwd, phone, code,password)) {
                            register(phone, code,pwd);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.li_select_areas://选择所在地区
                try {
                    SelectAreasDialog.showPopwindow(mContext, mActivity, new ResultToBack() {
                        @Override
                        public void onSuccess(String response, String response1) {
                            regionName = response;
                            regionCode = response1;
                            Log.i("dove", response + "---" + response1);
                            // An empty name from the dialog leaves the three region labels as they
                            // are, though regionName and regionCode are still overwritten.
                            if (!TextUtils.isEmpty(regionName)) {
                                // The name is split on commas and the first three parts go to
                                // tv_select_p, tv_select_c and tv_select_a in order; for example
                                // "A,B,C" puts A, B and C in them.
                                String[] strs = regionName.split(",");
                                tv_select_p.setText(strs[0]);
                                tv_select_c.setText(strs[1]);
                                tv_select_a.setText(strs[2]);
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.merchants_hui :
                Intent in=new Intent(mContext,MerchantsActivity.class);
                // parent is still empty here until register has read a value from the member
                // adapter.
                in.putExtra("parentid",parent);
                startActivity(in);
                break;
            case R.id.merchants_tv_code:
                // The keyboard is hidden before the phone field is read and checked.
                HandlerCode.hideKeyboard(mActivity);
                String phone = merchants_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)){
                    Toast.makeText(getApplicationContext(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The format check runs only after the empty check, so an empty field gets the
                // empty-number toast rather than the format one.
                if(!HandlerCode.isMobile(phone)){
                    Toast.makeText(getApplicationContext(),"请检查手机格式是否正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only a phone that passes both checks is sent; the code link stays disabled until
                // that request ends.
                getCode(phone);
                break;
            default:
                break;
        }
    }
    /**
     * Fills the member list shown above the form. It builds a new MemberAdapter each time.
     * register() later reads parent_id from that adapter; an empty or failed member load leaves
     * mAdapter null, and register() then keeps parent as it is.
     */
    private void initData(String response){
        Gson gson=new Gson();
        Log.i("dove",response);
        Member_list rsh = gson.fromJson(response, Member_list.class);
        if (rsh != null) {
            if (rsh.getList() != null) {
                if (rsh.getList().size() > 0) {
                    // New rows are appended to list rather than replacing it. getMemberList runs
                    // only from onCreate, so this appends one response.
                    list.addAll(rsh.getList());
                    Log.i("dove", rsh.getList().size() + rsh.getList().toString());
                    Log.i("dove", list.size()+list.toString());
                    // A new adapter is built on every non-empty response and replaces whatever lv
                    // showed.
                    mAdapter = new MemberAdapter(mActivity, list);
                    lv.setAdapter(mAdapter);
                } else {
                    Toast.makeText(mContext, "暂无历史积分记录", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, "后台数据异常", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, "后台数据异常", Toast.LENGTH_SHORT).show();
        }
    }
    //获取短信验证码
    private void getCode(String phone){
        progress.setVisibility(View.VISIBLE);
        // The code link is disabled while the request runs and enabled again in both callbacks.
        // After a success the countdown takes over the label and keeps the link disabled.
        merchants_tv_code.setClickable(false);
        // The timer's repeated posts go through this same handler.
        if (handler==null) {
            handler = new Handler();
        }
        OkHttpManager.Param[] params={new OkHttpManager.Param("tel",phone)};
        Log.i("dove",HandlerCode.getCMS+"");
        OkHttpManager.getInstance().postNet(HandlerCode.getCMS, new OkHttpManager.ResultCallback() {
            @Override
            public void onFailed(Request request, Exception e) {
                merchants_tv_code.setClickable(true);
                progress.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "服务连接异常，登录失败", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(String response) {
                progress.setVisibility(View.GONE);
                merchants_tv_code.setClickable(true);
                Gson gson=new Gson();
                try {
                    Result result=gson.fromJson(response, Result.class);
                    if (result!=null){
                        if (result.getError()==0){
                            // The same body is parsed a second time as Result_PhoneCode to keep
                            // the user_id that register needs.
                            rpc=gson.fromJson(response, Result_PhoneCode.class);
                            // The label shows 60s at once; the first timer tick comes a second
                            // later and shows 59.
                            merchants_tv_code.setText(60 + "s");
                            merchants_tv_code.setClickable(false);
                            // Worked count: ticks at 1 s, 2 s and so on each lower time from 60.
                            // The sixtieth tick brings it to 0, resets it to 60, restores the
                            // label and enables the link again, about 60 seconds after the code
                            // arrived.
                            handler.postDelayed(timer, 1000);
                        }else if (result.getError()==1){
                            ErrorResult er=gson.fromJson(response, ErrorResult.class);
                            Toast.makeText(mContext, "" + er.getMsg(), Toast.LENGTH_SHORT).show();
                        }else if (result.getError()==403){
                            startActivity(new Intent(ShoppingNameActivity.this, LoginActivity.class));
                            finish();
                            ErrorResult er=gson.fromJson(response, ErrorResult.class);
                            Toast.makeText(mContext, "" + er.getMsg(), Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(mContext, "请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(mContext, "后台数据异常", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(mContext, "后台数据异常", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        },params);
    }
    /**
     * Used only as a Runnable that handler posts. It runs on the Looper thread handler was created
     * on, the main thread of getCode's caller, which is why it can update merchants_tv_code
     * directly.
     */
    Thread timer = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                // The counter drops before the label is set, so the label shows the new value,
                // from 59 down to 1.
                time--;
                merchants_tv_code.setText(time + "s后重新获取");
                if (time == 0) {
                    time = 60;
                    merchants_tv_code.setText("获取验证码");
                    // The timer makes the link clickable again at 0; until then a new request,
                    // and a second countdown on the same counter, cannot start.
                    merchants_tv_code.setClickable(true);
                    Log.i("dove", "60s已过可以重新获取验证码");
                } else {
                    // Each tick reposts itself until the count reaches 0. The zero tick posts
                    // nothing, which ends the countdown.
                    handler.postDelayed(this, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });
    /**
     * Checks run in a fixed order and stop at the first failure, which gets its own toast: phone,
     * then code, then either password empty, then the two passwords differing. Example: pwd "abc"
     * and password "abd" pass the empty checks and fail only on the mismatch.
     */
    private Boolean checkInfo(String pwd,String phone,String code,String password) {
        Boolean b;
        if (TextUtils.isEmpty(phone)){
            Toast.makeText(getApplicationContext(),"手机号码不能为空",Toast.LENGTH_SHORT).show();
            b=false;
        } else if(TextUtils.isEmpty(code)){
            Toast.makeText(getApplicationContext(),"验证码不能为空",Toast.LENGTH_SHORT).show();
            b=false;
        }else if(TextUtils.isEmpty(pwd)||TextUtils.isEmpty(password)){
            Toast.makeText(getApplicationContext(), "用户密码不能为空", Toast.LENGTH_SHORT).show();
            b = false;
        }else if(!pwd.equals(password)){
            Toast.makeText(getApplicationContext(),"密码不一致，请重新输入",Toast.LENGTH_SHORT).show();
            b=false;
        } else {
            b=true;
        }
        return b;
    }
    //注册
    private void register(String phone,String phone_code,String pwd){
        progress.setVisibility(View.VISIBLE);
        // The logged-in user's id from shared preferences is sent as parent_user_id.
        String uid= SharePreUtil.GetShareString(mContext, "user_id");
        // With no member list loaded (mAdapter null) no shop was picked, and parent stays as it is.
        if (mAdapter!=null) {
            parent=mAdapter.parent_id;
        }
        OkHttpManager.Param[] params={
                new OkHttpManager.Param("user_id",rpc.getUser_id()),
                new OkHttpManager.Param("parent_user_id",uid),
                new OkHttpManager.Param("tel",phone),
                new OkHttpManager.Param("tel_code",phone_code),
                new OkHttpManager.Param("region_name",regionName),
                new OkHttpManager.Param("region_code",regionCode),
                new OkHttpManager.Param("pwd",pwd)
        };
        Log.i("dove",HandlerCode.getUserRegistration+"ssss"+parent);
        OkHttpManager.getInstance().postNet(HandlerCode.getUserRegistration, new OkHttpManager.ResultCallback() {
            @Override
            public void onFailed(Request request, Exception e) {
                progress.setVisibility(View.GONE);
                Toast.makeText(mContext, "服务连接异常，注册失败", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(String response) {
                progress.setVisibility(View.GONE);
                gson=new Gson();
                Log.i("dove","注册信息--"+response);
                try {
                    Result result = gson.fromJson(response, Result.class);
                    if (result != null) {
                        // Success closes the screen; the other results leave the form filled so
                        // the user can submit again.
                        if (result.getError() == 0) {
                            Toast.makeText(mContext, "注册成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (result.getError()==1){
                            ErrorResult er=gson.fromJson(response, ErrorResult.class);
                            Toast.makeText(mContext, "" + er.getMsg(), Toast.LENGTH_SHORT).show();
                        } else if (result.getError()==403){
                            // On 403 LoginActivity is started and this screen is finished before
                            // the toast, which is shown through mContext.
                            startActivity(new Intent(ShoppingNameActivity.this, LoginActivity.class));
                            finish();
                            ErrorResult er=gson.fromJson(response, ErrorResult.class);
                            Toast.makeText(mContext, "" + er.getMsg(), Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(mContext, "请求失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, "请求失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(mContext, "请求失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        },params);
    }
    /**
     * 获取集市会员信息列表
     */
    private void getMemberList() {
        String u_id= SharePreUtil.GetShareString(mContext,"user_id");
        OkHttpManager.Param[] params={new OkHttpManager.Param("uid",u_id)};
        // This request shows no loading overlay, and a failure leaves the list empty and mAdapter
        // null.
        OkHttpManager.getInstance().postNet(HandlerCode.getMemberBusiness, new OkHttpManager.ResultCallback() {
            @Override
            public void onFailed(Request request, Exception e) {
                Toast.makeText(mContext, "服务连接异常，登录失败", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();
                try {
                    Result result = gson.fromJson(response, Result.class);
                    if (result != null) {
                        if (result.getError()==0) {
                                // Only a 0 result reaches initData; the other outcomes only show a
                                // toast.
                                initData(response);
                                Log.i("dove", "最开始走通了。。。。。");
                        } else if (result.getError()==1){
                            ErrorResult er=gson.fromJson(response, ErrorResult.class);
                            Toast.makeText(mContext, "" + er.getMsg(), Toast.LENGTH_SHORT).show();
                        } else if (result.getError()==403){
                            startActivity(new Intent(ShoppingNameActivity.this, LoginActivity.class));
                            finish();
                            ErrorResult er=gson.fromJson(response, ErrorResult.class);
                            Toast.makeText(mContext, "" + er.getMsg(), Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(mContext, "请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(mContext, "后台数据异常", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(mContext, "后台数据异常", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        },params);
    }

    @Override
    protected void onDestroy() {
        if (handler!=null) {// 离开界面时停止倒计时
            // Passing null removes every pending post, including the timer's next tick, so it does
            // not run after the screen is gone.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
