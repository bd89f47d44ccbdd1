/*
 * An activity that receives the WeChat SDK's callback intent and lets an IWXAPI created with the
 * app id dispatch it. Each response object is posted unchanged on the default EventBus, and then
 * the activity closes itself. Requests are ignored.
 */
package com.prisaria.zydshoper.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.prisaria.zydshoper.utils.HandlerCode;

import de.greenrobot.event.EventBus;

/**
 * 微信支付结果回调页：把结果交给 EventBus，由 PayActivity.onEvent(BaseResp) 处理
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, HandlerCode.APPID_WX);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent() current when the running activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i("dove", "微信支付结果-" + resp.errCode);
        EventBus.getDefault().post(resp);
        // Logs only the error code, then finishes right after posting.
        finish();
    }
}
