/*
 * Activity shown after a crash that posts the text from the "error" intent extra to an
 * error-reporting endpoint, along with the stored user id, device brand and SDK level. The report
 * is resubmitted whenever the request fails, the reply cannot be parsed, or the reply's error code
 * is nonzero. Two flags tie the upload to the user's tap on uperror, and whichever finishes second
 * ends the app. If the upload succeeds first, the tap exits at once. If the tap comes first, the
 * spinner shows and the successful reply exits.
 */
package com.prisaria.zydshoper.activity;

import android.app.ActivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.activity.base.BaseActivity;
import com.prisaria.zydshoper.application.App;
import com.prisaria.zydshoper.bean.Result;
import com.prisaria.zydshoper.net.OkHttpManager;
import com.prisaria.zydshoper.utils.HandlerCode;
import com.prisaria.zydshoper.utils.SharePreUtil;

public class CrashDialog extends BaseActivity {

    /**
     * Set only when the server answers with error 0; uperror reads it to decide whether it can
     * exit immediately.
     */
    private boolean is_success = false;
    /**
     * Set when the user taps before the upload has succeeded, so onSuccess performs the exit
     * instead.
     */
    private boolean is_pre = false;

    /**
     * Loading overlay, made visible after an early tap and hidden as soon as any reply arrives.
     */
    private RelativeLayout progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash_dialog);
        setTitleName("异常错误页");

        progress = (RelativeLayout) findViewById(R.id.loading);

        String error = getIntent().getStringExtra("error");
        // A missing extra becomes an empty string, so a report is still sent, just with an empty
        // description.
        if (error == null) {
            error = "";
        }
        upDateService(error);
    }

    /**
     * Every retry re-enters here with the same errorResult, rebuilding the parameters and reading
     * the user id again.
     */
    private void upDateService(final String errorResult) {
        String uid = SharePreUtil.GetShareString(App.mContext, "user_id");
        OkHttpManager.Param[] params = {
                new OkHttpManager.Param("user_id", uid),
                new OkHttpManager.Param("error_description", errorResult),
                new OkHttpManager.Param("tel_model", "" + Build.BRAND),
                new OkHttpManager.Param("sys_version", "" + Build.VERSION.SDK_INT),
                new OkHttpManager.Param("client_bus", "商家端"),
                new OkHttpManager.Param("type", "Android")};

        Log.i("dove", "提交error请求-" + HandlerCode.updataErrorService + "-" + uid + "-" + Build.BRAND + "-" + Build.VERSION.SDK_INT + "-" + "会员端" + "-" + errorResult);

        OkHttpManager.getInstance().postNet(HandlerCode.updataErrorService, new OkHttpManager.ResultCallback() {
            @Override
            public void onFailed(Request request, Exception e) {
                // A network failure resubmits the identical report with no delay between attempts.
                upDateService(errorResult);
                Log.i("dove", "提交error失败");
            }

            @Override
            public void onSuccess(String response) {
                Log.i("dove", "提交error-" + response);
                try {
                    // Hidden before parsing, so the overlay also disappears when parsing throws
                    // and a retry begins.
                    progress.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    Result result = gson.fromJson(response, Result.class);
                    if (result.getError() == 0) {
                        Log.i("dove", "2提交error成功");
                        is_success = true;
                        // With no earlier tap, nothing happens here; the later tap sees is_success
                        // and exits.
                        if (is_pre) {
                            Toast.makeText(mContext, "感谢您的配合", Toast.LENGTH_SHORT).show();
                            App.initApplication().exit();

                            Process.killProcess(Process.myPid());
                            System.exit(0);

                            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                            am.killBackgroundProcesses(getPackageName());
                        }

                    } else {
                        upDateService(errorResult);
                        Log.i("dove", "2提交error失败");
                    }
                } catch (Exception e) {
                    upDateService(errorResult);
                    Log.i("dove", "1提交error失败");
                    e.printStackTrace();
                }
            }
        }, params);
    }

    public void uperror(View view) {

        Log.i("dove","uperror上传错误信息");
        if (is_success) {
            Toast.makeText(mContext, "感谢您的配合", Toast.LENGTH_SHORT).show();
            App.initApplication().exit();

            Process.killProcess(Process.myPid());
            System.exit(0);

            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            am.killBackgroundProcesses(getPackageName());
        } else {
            // Leaves the app open until onSuccess sees this flag.
            is_pre = true;
            progress.setVisibility(View.VISIBLE);
        }
    }


}
