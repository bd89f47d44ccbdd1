/*
 * Screen for entering a new bank card or editing an existing one. The fields are filled from the
 * optional "card_info" intent extra. On pressing the button, the name, number and address are
 * checked for non-empty values and passed to AddCardDialog together with the card's uid, or an
 * empty string for a new card. getCardInfo posts the card number to a lookup service and then
 * always saves, through addBankCard when cid is empty and through updataBankCard otherwise. It
 * uses the bank name and type found by the lookup, or "银行卡" and an empty type when the lookup
 * fails. Each request shows the progress overlay and disables the button until its callback runs.
 * A result of 0 returns code 1003 to the caller, and 403 sends the user to LoginActivity.
 */
package com.prisaria.zydshoper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.activity.base.BaseActivity;
import com.prisaria.zydshoper.bean.AssabBean;
import com.prisaria.zydshoper.bean.ErrorResult;
import com.prisaria.zydshoper.bean.Result;
import com.prisaria.zydshoper.bean.Result_BankCard_Info;
import com.prisaria.zydshoper.dialog.AddCardDialog;
import com.prisaria.zydshoper.net.OkHttpManager;
import com.prisaria.zydshoper.utils.BankInfo;
import com.prisaria.zydshoper.utils.HandlerCode;
import com.prisaria.zydshoper.utils.SharePreUtil;

/**
 * 添加银行卡
 *
 * Description : 添加银行卡
 */
public class Bank_card_Activity extends BaseActivity {

    /**
     * Holder name, card number and bank branch address inputs, read and trimmed each time the
     * button is pressed.
     */
    private EditText et_card_name, et_card_number, et_card_address;
    private Button btn_next_sure;
    /**
     * Loading overlay shown while a request is in flight; every network callback hides it again.
     */
    private RelativeLayout progress;
    /**
     * Extra code field; unlike the other three it is not checked for empty before submitting.
     */
    private EditText et_card_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView, because findViewById looks up views in it;
        // initView must run before initData, which writes into those views.
        setContentView(R.layout.activity_bank_card);
        setTitleName("银行卡");
        initView();
        initData();
    }

    private void initData() {
        // Null means a new card is being added; non-null means an existing card is being edited.
        // It is final so the click listener can read it.
        final AssabBean.ListBean card_info = (AssabBean.ListBean) getIntent().getSerializableExtra("card_info");
        if (card_info != null) {
            et_card_name.setText(card_info.getCardholder());
            et_card_number.setText(card_info.getCard_number());
            et_card_address.setText(card_info.getBank_type_address());
            et_card_code.setText(card_info.getCard_sister_code());
        }

        // All validation and hand-off to the dialog happen here, on each press.
        btn_next_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String name = et_card_name.getText().toString().trim();
                String number = et_card_number.getText().toString().trim();
                String address = et_card_address.getText().toString().trim();
                String code = et_card_code.getText().toString().trim();
                // Set by any failed check. All three checks still run, so one press can show up to
                // three toasts.
                Boolean b = false;
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(mContext, "持卡人名字不能为空", Toast.LENGTH_SHORT).show();
                    b = true;
                }
                if (TextUtils.isEmpty(number)) {
                    Toast.makeText(mContext, "银行卡号不能为空", Toast.LENGTH_SHORT).show();
                    b = true;
                }
                if (TextUtils.isEmpty(address)) {
                    Toast.makeText(mContext, "开户行地址不能为空", Toast.LENGTH_SHORT).show();
                    b = true;
                }
                if (!b) {
                    try {

                        // An empty id stands for a new card; getCardInfo makes the same split,
                        // adding when cid is empty and updating otherwise.
                        if (card_info == null) {
                            AddCardDialog.showPopwindow(mContext, Bank_card_Activity.this, "", name, number, address, code);

                        } else {

                            AddCardDialog.showPopwindow(mContext, Bank_card_Activity.this, card_info.getUid(), name, number, address, code);
                        }

                    } catch (Exception e) {
                        // Any exception thrown while opening the dialog is reported as bad card
                        // data, and the screen stays open.
                        Toast.makeText(mContext, "银行卡信息有误请返回重试", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }


            }
        });
    }

    private void initView() {

        progress = (RelativeLayout) findViewById(R.id.loading);
        btn_next_sure = (Button) findViewById(R.id.btn_next_sure);
        et_card_name = (EditText) findViewById(R.id.et_card_name);
        et_card_number = (EditText) findViewById(R.id.et_card_number);
        et_card_address = (EditText) findViewById(R.id.et_card_address);
        et_card_code = (EditText) findViewById(R.id.et_card_code);
    }


    /**
     * 根据银行卡号获取银行卡信息
     *
     * @param name
     * @param number
     */
    public void getCardInfo(final String cid, final String name, final String number, final String address, final String code) {

        // Disabling the button stops a second press from starting a parallel lookup; both
        // callbacks enable it again.
        progress.setVisibility(View.VISIBLE);
        btn_next_sure.setClickable(false);

        // Only the card number is sent for the lookup, with cardBinCheck given as the string
        // "true".
        OkHttpManager.Param[] params = new OkHttpManager.Param[]{
                new OkHttpManager.Param("cardNo", number),
                new OkHttpManager.Param("cardBinCheck", "true")
        };
        Log.i("dove", HandlerCode.getBankCardInfo);

        // The lookup never blocks saving: a network failure, an invalid result or a parse error
        // all fall back to saving with the generic name "银行卡" and an empty type.
        OkHttpManager.getInstance().postNet(HandlerCode.getBankCardInfo, new OkHttpManager.ResultCallback() {
            @Override
            public void onFailed(Request request, Exception e) {

                progress.setVisibility(View.GONE);
                btn_next_sure.setClickable(true);

                // Connection failure: the card is saved anyway with the fallback bank name and
                // type.
                if (TextUtils.isEmpty(cid)) {
                    addBankCard(name, number, address, code, "银行卡", "");

                } else {

                    updataBankCard(cid, name, number, address, code, "银行卡", "");

                }
            }

            @Override
            public void onSuccess(String response) {

                progress.setVisibility(View.GONE);
                btn_next_sure.setClickable(true);
                Log.i("dove", response);

                Gson gson = new Gson();
                try {

                    // The same JSON is parsed twice, first for the validated flag and then as
                    // Result_BankCard to read the bank and card type.
                    Result_BankCard_Info rbci = gson.fromJson(response, Result_BankCard_Info.class);

                    if (rbci.isValidated()) {

                        Result_BankCard_Info.Result_BankCard rbc = gson
                                .fromJson(response, Result_BankCard_Info.Result_BankCard.class);
                        if (TextUtils.isEmpty(cid)) {
                            addBankCard(name, number, address, code, rbc.getBank(), rbc.getCardType());

                        } else {

                            updataBankCard(cid, name, number, address, code, rbc.getBank(), rbc.getCardType());

                        }
                    } else {

                        if (TextUtils.isEmpty(cid)) {
                            addBankCard(name, number, address, code, "银行卡", "");

                        } else {

                            updataBankCard(cid, name, number, address, code, "银行卡", "");

                        }
                    }

                } catch (Exception e) {

                    // An empty body makes Gson return null, so the isValidated call throws and
                    // ends up here, saving with the fallback values.
                    if (TextUtils.isEmpty(cid)) {
                        addBankCard(name, number, address, code, "银行卡", "");

                    } else {

                        updataBankCard(cid, name, number, address, code, "银行卡", "");

                    }
                    e.printStackTrace();
                }
            }
        }, params);

    }

    /**
     * 修改银行卡
     *
     * @param cid
     * @param name
     * @param number
     * @param address
     * @param code
     * @param cname
     * @param type
     */
    public void updataBankCard(String cid, String name, String number, String address, String code, String cname, String type) {

        // The overlay is shown again because the lookup callback hid it just before calling this
        // method.
        progress.setVisibility(View.VISIBLE);
        btn_next_sure.setClickable(false);
        // BankInfo turns the raw bank value and type into the form strings; on the fallback path
        // cname is "银行卡" and type is empty.
        String bankName = BankInfo.getBankName(mContext, cname);
        String mtype = BankInfo.getCardtype(type);
        // The logged-in user's id is read from shared preferences on every call rather than kept
        // in a field.
        String uid = SharePreUtil.GetShareString(mContext, "user_id");
        // Update form: the number is sent as cardID, the type as card_type, and cid as uid.
        // addBankCard uses different keys.
        OkHttpManager.Param[] params = new OkHttpManager.Param[]{
                new OkHttpManager.Param("name", bankName),
                new OkHttpManager.Param("card_type", mtype),
                new OkHttpManager.Param("cardID", number),
                new OkHttpManager.Param("user_id", uid),
                new OkHttpManager.Param("uid", cid),
                new OkHttpManager.Param("address", address),
                new OkHttpManager.Param("cardholder", name),
                new OkHttpManager.Param("card_sister_code", code)
        };
        Log.i("dove", HandlerCode.updataCard + "-" + bankName + "-" + mtype + "-" + name);

        // As in addBankCard, a connection failure keeps the screen open with the button enabled so
        // the user can retry.
        OkHttpManager.getInstance().postNet(HandlerCode.updataCard, new OkHttpManager.ResultCallback() {
            @Override
            public void onFailed(Request request, Exception e) {
                progress.setVisibility(View.GONE);
                btn_next_sure.setClickable(true);
                Toast.makeText(mContext, "服务连接异常，添加银行卡失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                progress.setVisibility(View.GONE);
                btn_next_sure.setClickable(true);
                Log.i("dove", response);

                Gson gson = new Gson();

                try {
                    Result result = gson.fromJson(response, Result.class);
                    if (result != null) {
                        // Error codes: 0 is success, 1 shows the server's msg, 403 means the login
                        // has expired, and any other code shows a generic failure toast.
                        if (result.getError() == 0) {
                            //返回数据
                            Toast.makeText(mContext, "修改银行卡成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            // The caller receives result code 1003 with no extras, the same code
                            // addBankCard returns on success.
                            setResult(1003, intent);
                            finish();

                        } else if (result.getError() == 1) {

                            ErrorResult er = gson.fromJson(response, ErrorResult.class);
                            Toast.makeText(mContext, "" + er.getMsg(), Toast.LENGTH_SHORT).show();

                        } else if (result.getError() == 403) {
                            //登录过期
                            startActivity(new Intent(Bank_card_Activity.this, LoginActivity.class));
                            // The screen is closed right after LoginActivity is started; the
                            // server's msg is still parsed and shown after that.
                            finish();
                            ErrorResult er = gson.fromJson(response, ErrorResult.class);
                            Toast.makeText(mContext, "" + er.getMsg(), Toast.LENGTH_SHORT).show();

                        } else {

                            Toast.makeText(mContext, "修改银行卡失败", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // Reached when fromJson returns null, for example for an empty response
                        // body.
                        Toast.makeText(mContext, "2后台数据异常", Toast.LENGTH_SHORT).show();
                        Log.i("dove", "2添加银行卡请求数据解析异常");
                    }

                } catch (Exception e) {
                    // Any exception while parsing the response or reading its fields lands here,
                    // and the screen stays open.
                    Toast.makeText(mContext, "1后台数据异常", Toast.LENGTH_SHORT).show();
                    Log.i("dove", "修改银行卡请求数据解析异常");
                    e.printStackTrace();
                }
            }
        }, params);
    }

    /**
     * 添加银行卡
     *
     * @param name
     * @param number
     */
    public void addBankCard(String name, String number, String address, String code, String cname, String type) {

        // Same request pattern as updataBankCard: the overlay is shown and the button disabled
        // until a callback runs.
        progress.setVisibility(View.VISIBLE);
        btn_next_sure.setClickable(false);
        String bankName = BankInfo.getBankName(mContext, cname);
        String mtype = BankInfo.getCardtype(type);
        String uid = SharePreUtil.GetShareString(mContext, "user_id");
        // Add form: it uses the keys type and card where the update form uses card_type and
        // cardID, and it sends no uid.
        OkHttpManager.Param[] params = new OkHttpManager.Param[]{
                new OkHttpManager.Param("name", bankName),
                new OkHttpManager.Param("type", mtype),
                new OkHttpManager.Param("card", number),
                new OkHttpManager.Param("user_id", uid),
                new OkHttpManager.Param("address", address),
                new OkHttpManager.Param("card_sister_code", code),
                new OkHttpManager.Param("cardholder", name)
        };
        Log.i("dove", HandlerCode.addCard + "-" + bankName + "-" + mtype + "-" + name);

        OkHttpManager.getInstance().postNet(HandlerCode.addCard, new OkHttpManager.ResultCallback() {
            @Override
            public void onFailed(Request request, Exception e) {
                progress.setVisibility(View.GONE);
                btn_next_sure.setClickable(true);
                Toast.makeText(mContext, "服务连接异常，添加银行卡失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                progress.setVisibility(View.GONE);
                btn_next_sure.setClickable(true);
                Log.i("dove", response);

                Gson gson = new Gson();

                try {
                    Result result = gson.fromJson(response, Result.class);
                    if (result != null) {
                        // On success this path closes with result 1003 and no toast, while
                        // updataBankCard shows a success message.
                        if (result.getError() == 0) {
                            //返回数据
                            Intent intent = new Intent();
                            setResult(1003, intent);
                            finish();


                        } else if (result.getError() == 1) {

                            ErrorResult er = gson.fromJson(response, ErrorResult.class);
                            Toast.makeText(mContext, "" + er.getMsg(), Toast.LENGTH_SHORT).show();

                        } else if (result.getError() == 403) {
                            //登录过期
                            startActivity(new Intent(Bank_card_Activity.this, LoginActivity.class));
                            finish();
                            // The 403 handling is the same as in updataBankCard: login is opened,
                            // this screen closes, and then the message is shown.
                            ErrorResult er = gson.fromJson(response, ErrorResult.class);
                            Toast.makeText(mContext, "" + er.getMsg(), Toast.LENGTH_SHORT).show();

                        } else {

                            Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(mContext, "2后台数据异常", Toast.LENGTH_SHORT).show();
                        Log.i("dove", "2添加银行卡请求数据解析异常");
                    }

                } catch (Exception e) {
                    // Parse failures keep the screen open with the button re-enabled, so the user
                    // can submit again.
                    Toast.makeText(mContext, "1后台数据异常", Toast.LENGTH_SHORT).show();
                    Log.i("dove", "添加银行卡请求数据解析异常");
                    e.printStackTrace();
                }
            }
        }, params);
    }


}
