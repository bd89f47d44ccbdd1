/*
 * Shows the user's bound bank card and lets them add, change or delete it. onCreate binds the
 * views and then posts the card-list request. Its response either switches to the empty "add card"
 * layout, or stores the first card in alb and fills in the logo, back image, name, type and last
 * four digits. alb is the state the other actions share: changeBankCard and prepareDelete read it,
 * and they re-request the list while it is still null. The add and change paths open
 * Bank_card_Activity with request code 1002, and a result code of 1003 reloads this list and the
 * main screen's user info.
 */
package com.prisaria.zydshoper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;
import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.activity.base.BaseActivity;
import com.prisaria.zydshoper.bean.AssabBean;
import com.prisaria.zydshoper.bean.ErrorResult;
import com.prisaria.zydshoper.bean.Result;
import com.prisaria.zydshoper.dialog.ChangeBankCardDialog;
import com.prisaria.zydshoper.dialog.DeleteBankCardDialog;
import com.prisaria.zydshoper.net.OkHttpManager;
import com.prisaria.zydshoper.net.OkHttpManager.Param;
import com.prisaria.zydshoper.net.OkHttpManager.ResultCallback;
import com.prisaria.zydshoper.utils.HandlerCode;
import com.prisaria.zydshoper.utils.SharePreUtil;

/**
 * * Describe:我的银行卡
 * <p/>
 * 涉及接口：
 * 删除银行卡：com.prisaria.zydshoper.utils.HandlerCode#deleteBanCard
 * 获取绑定的银行卡：com.prisaria.zydshoper.utils.HandlerCode#getBankCard
 */
public class Access_bank_ardsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * iv_bt_access shows the card's back image, and bt_access is the container for the bound-card
     * view.
     */
    private ImageView iv_bank_logo, iv_bt_access;
    private TextView tv_bank_name, tv_bank_type, tv_bank_number, tv_bankcard_error;
    private RelativeLayout bt_bank_add, bt_access;  //没银行卡时的添加银行卡按钮
    private Button btn_bank_delete, btn_bank_change;    //银行卡的删除和更换、
    private RelativeLayout progress;
    /**
     * Holds the first card from the latest successful list response. It stays null until that
     * response arrives and is reassigned on each reload.
     */
    private AssabBean.ListBean alb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_bank_ards);
        setTitleName("银行卡");
        initView();
        initData();
        // This is called after initView because the callbacks show and hide progress and fill the
        // card views.
        getAccesslList();   //获取银行卡列表
    }

    public void initView() {
        tv_bankcard_error = (TextView) findViewById(R.id.tv_bankcard_error);
        iv_bank_logo = (ImageView) findViewById(R.id.iv_bank_logo);
        tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
        tv_bank_type = (TextView) findViewById(R.id.tv_bank_type);
        tv_bank_number = (TextView) findViewById(R.id.tv_bank_number);
        bt_bank_add = (RelativeLayout) findViewById(R.id.bt_bank_add);
        btn_bank_delete = (Button) findViewById(R.id.btn_bank_delete);
        btn_bank_change = (Button) findViewById(R.id.btn_bank_change);
        progress = (RelativeLayout) findViewById(R.id.loading);
        bt_access = (RelativeLayout) findViewById(R.id.bt_access);
        iv_bt_access = (ImageView) findViewById(R.id.iv_bt_access);
        btn_bank_delete.setOnClickListener(this);
        btn_bank_change.setOnClickListener(this);


    }

    private void initData() {
        bt_bank_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1002 is the one onActivityResult checks before it reloads.
                startActivityForResult(new Intent(Access_bank_ardsActivity.this, Bank_card_Activity.class), 1002);
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both buttons only open a dialog that is given this activity; the delete and change
            // work itself is in prepareDelete and changeBankCard.
            case R.id.btn_bank_delete:  //删除银行卡
                DeleteBankCardDialog.showPopwindow(mContext, this);
                break;
            case R.id.btn_bank_change:  //更换银行卡
                ChangeBankCardDialog.showPopwindow(mContext, this);
                break;

        }

    }

    //执行删除前检查银行卡信息
    public void prepareDelete(){
        // With no card loaded yet, the list is fetched again instead of deleting, so the user has
        // to repeat the action once it arrives. A loaded card with an empty uid only shows a
        // toast.
        if (alb != null) {
            if(!TextUtils.isEmpty(alb.getUid())){
                deleteBank();   //执行删除动作
            }else {
                Toast.makeText(mContext,"银行卡信息有误请返回重试",Toast.LENGTH_SHORT).show();
            }
        } else {
            getAccesslList();
        }
    }

    //银行卡更换
    public void changeBankCard() {
        Log.i("dove","111111");
        // Sends the loaded card as the "card_info" extra so the form can open with it. A null alb
        // triggers a reload, as in prepareDelete.
        if (alb != null) {
            Log.i("dove","222222");
              //到银行卡添加页面
            Intent intent = new Intent(this, Bank_card_Activity.class);
            intent.putExtra("card_info", alb);
            startActivityForResult(intent, 1002);
        } else {
            Log.i("dove","333333");
            getAccesslList();
        }
    }
    /**
     * 删除银行卡请求
     */
    private void deleteBank() {
        // The delete request posts the saved user_id together with the card's uid.
        String user_id = SharePreUtil.GetShareString(mContext, "user_id");

        Param[] params = {
                new Param("user_id", user_id),
                new Param("uid", alb.getUid()),
        };
        // The spinner shown here is hidden first thing in both callbacks, whether the request
        // succeeds or fails.
        progress.setVisibility(View.VISIBLE);
        Log.i("dove",HandlerCode.deleteBanCard);
        OkHttpManager.getInstance().postNet(HandlerCode.deleteBanCard, new ResultCallback() {
            @Override
            public void onFailed(Request request, Exception e) {
                progress.setVisibility(View.GONE);
                Toast.makeText(mContext, "服务连接异常，登录失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("dove",response);
                progress.setVisibility(View.GONE);
                Gson gson = new Gson();
                try {
                    // The response is parsed once as Result to read the error code, and then again
                    // into ErrorResult when a message is needed. Code 0 switches straight to the
                    // no-card layout without fetching the list again.
                    Result result = gson.fromJson(response, Result.class);
                    if (result != null) {
                        if (result.getError() == 0) {
                            changeShow(true);
                        } else if (result.getError() == 1) {
                            ErrorResult er = gson.fromJson(response, ErrorResult.class);
                            Toast.makeText(mContext, er.getMsg() + "", Toast.LENGTH_SHORT).show();
                        } else if (result.getError() == 403) {  //未登录
                            startActivity(new Intent(Access_bank_ardsActivity.this, LoginActivity.class));
                            finish();
                            ErrorResult er = gson.fromJson(response, ErrorResult.class);
                            Toast.makeText(mContext, er.getMsg() + "", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, "2后台数据异常", Toast.LENGTH_SHORT).show();
                        Log.i("dove", "2银行卡请求数据解析异常");
                    }

                } catch (Exception e) {
                    Toast.makeText(mContext, "1后台数据异常", Toast.LENGTH_SHORT).show();
                    Log.i("dove", "银行卡请求数据解析异常");
                    e.printStackTrace();
                }

            }
        }, params);

    }

    /**
     * Fetches the user's cards by posting only user_id, then updates the layout and alb according
     * to the error code.
     */
    private void getAccesslList() {
        String user_id = SharePreUtil.GetShareString(mContext, "user_id");

        Param[] params = {
                new Param("user_id", user_id)
        };
        progress.setVisibility(View.VISIBLE);
        Log.i("dove",HandlerCode.getBankCard);
        OkHttpManager.getInstance().postNet(HandlerCode.getBankCard, new ResultCallback() {
            @Override
            public void onFailed(Request request, Exception e) {
                progress.setVisibility(View.GONE);
                Toast.makeText(mContext, "服务连接异常，登录失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("dove",response);
                progress.setVisibility(View.GONE);
                Gson gson = new Gson();
                try {
                    Result result = gson.fromJson(response, Result.class);
                    if (result != null) {
                        if (result.getError() == 0) {
                            AssabBean ab = gson.fromJson(response, AssabBean.class);
                            // An empty list shows the add-card layout. A null list throws here and
                            // is caught by the outer catch.
                            if (ab.getList().size() <= 0) {
                                changeShow(true);
                            } else {
                                // Only the first card in the list is used, even if the server
                                // returns several.
                                alb = ab.getList().get(0);
                                Log.i("dove", alb.toString());
                                changeShow(false);
                                // When is_enabled equals this literal value, the card is flagged:
                                // the error text shows and both action buttons are hidden.
                                if ("是".equals(alb.getIs_enabled())) {     //银行卡异常，显示提示并隐藏操作按钮
                                    tv_bankcard_error.setVisibility(View.VISIBLE);
                                    btn_bank_delete.setVisibility(View.GONE);
                                    btn_bank_change.setVisibility(View.GONE);
                                } else {
                                    tv_bankcard_error.setVisibility(View.GONE);
                                    // For a usable card, change is offered and delete stays
                                    // hidden, matching changeShow(false).
                                    btn_bank_delete.setVisibility(View.GONE);
                                    btn_bank_change.setVisibility(View.VISIBLE);
                                    //设置图片
                                    Picasso.with(mContext)
                                            .load(HandlerCode.BaseUrl + "/images/" + alb.getName() + ".png")
                                            .placeholder(R.mipmap.logo)
                                            .error(R.mipmap.logo)
                                            .into(iv_bank_logo);
                                    Picasso.with(mContext)
                                            .load(HandlerCode.BaseUrl + "/images/" + alb.getName() + "_back.png")
                                            .placeholder(R.mipmap.weizhi)
                                            .error(R.mipmap.weizhi)
                                            .into(iv_bt_access);
                                    Log.i("dove", "头像url-"+HandlerCode.BaseUrl + "/images/" + alb.getName() + ".png");

                                    tv_bank_name.setText(alb.getName());
                                    tv_bank_type.setText(alb.getCard_type());
                                    try {
                                        String lastStr;
                                        // Keeps the last four characters: "6222021234" (length 10)
                                        // gives substring(6, 10) = "1234". Numbers of four
                                        // characters or fewer are shown whole, and a null number
                                        // throws and shows "****".
                                        if(alb.getCard_number().length()>4){
                                            lastStr = alb.getCard_number().substring(alb.getCard_number().length()-4,alb.getCard_number().length());
                                        }else{
                                            lastStr = alb.getCard_number();
                                        }
                                        tv_bank_number.setText(lastStr);
                                    } catch (Exception e) {
                                        tv_bank_number.setText("****");
                                        e.printStackTrace();
                                    }


                                }
                            }
                        } else if (result.getError() == 1) {
                            ErrorResult er = gson.fromJson(response, ErrorResult.class);
                            Toast.makeText(mContext, er.getMsg() + "", Toast.LENGTH_SHORT).show();
                        } else if (result.getError() == 403) {  //未登录
                            startActivity(new Intent(Access_bank_ardsActivity.this, LoginActivity.class));
                            finish();
                            ErrorResult er = gson.fromJson(response, ErrorResult.class);
                            Toast.makeText(mContext, er.getMsg() + "", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, "2后台数据异常", Toast.LENGTH_SHORT).show();
                        Log.i("dove", "2银行卡请求数据解析异常");
                    }

                } catch (Exception e) {
                    Toast.makeText(mContext, "1后台数据异常", Toast.LENGTH_SHORT).show();
                    Log.i("dove", "银行卡请求数据解析异常");
                    e.printStackTrace();
                }

            }
        }, params);

    }

    //切换显示  拥有和没有银行卡
    public void changeShow(boolean bshow) {
        // true means no card: only the add button is shown. false shows the card area and the
        // change button. Delete is hidden in both cases.
        if (bshow) {
            bt_bank_add.setVisibility(View.VISIBLE);
            bt_access.setVisibility(View.GONE);
            btn_bank_change.setVisibility(View.GONE);
            btn_bank_delete.setVisibility(View.GONE);
        } else {
            bt_bank_add.setVisibility(View.GONE);
            bt_access.setVisibility(View.VISIBLE);
            btn_bank_change.setVisibility(View.VISIBLE);
            btn_bank_delete.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1003 is the result code this screen expects back from the card form. It reloads the card
        // list and refreshes user info through MainActivity's static initMainActity accessor.
        if (requestCode == 1002 && resultCode == 1003) {
            getAccesslList();
            MainActivity.initMainActity().getUserInfo();
        }

    }

}
