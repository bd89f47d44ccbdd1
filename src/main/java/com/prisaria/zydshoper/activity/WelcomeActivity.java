/*
 * Shows a splash screen that plays a welcome animation on an image, then opens LoginActivity and
 * closes itself when the animation ends. Alongside the animation it posts a book-info request. On
 * success the returned list is saved to shared preferences under "book_info"; server errors and
 * connection failures show a toast. A button that starts hidden toggles a flag, which is handed to
 * the login screen as the "is_text" extra.
 */
package com.prisaria.zydshoper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.activity.base.BaseActivity;
import com.prisaria.zydshoper.bean.ErrorResult;
import com.prisaria.zydshoper.bean.Result;
import com.prisaria.zydshoper.bean.Result_BookInfo;
import com.prisaria.zydshoper.net.OkHttpManager;
import com.prisaria.zydshoper.utils.HandlerCode;
import com.prisaria.zydshoper.utils.SharePreUtil;

public class WelcomeActivity extends BaseActivity {
    /**
     * Starts false. Only the button's click handler changes it, and it is read once when the
     * animation ends.
     */
    private boolean is_open = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // The request starts before the animation and is not waited for. Its outcome only reaches
        // the callbacks in getBookInfo, so moving to the login screen does not depend on it.
        getBookInfo();
        Button btn = (Button) findViewById(R.id.btn_welcome);
        // The button is hidden from the start, so the toggle below runs only if the button is made
        // visible again.
        btn.setVisibility(View.GONE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_open) {
                    is_open = false;
                } else {
                    is_open = true;
                }
            }
        });
        ImageView iv = (ImageView) findViewById(R.id.iv_welcome);
        //1.获取动画对象
        final Animation anim = AnimationUtils.loadAnimation(this, R.anim.login_welcome);
        //2.设置动画效果
        iv.startAnimation(anim);
        //3.设置监听
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //结束时跳转Activity
                Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                // Carries the flag as it stands at this moment, which is false unless the button
                // was clicked an odd number of times.
                intent.putExtra("is_text", is_open);
                startActivity(intent);
                // Finishing removes the welcome screen from the back stack, so pressing back in
                // LoginActivity does not return here.
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void getBookInfo() {
        //请求参数
        OkHttpManager.Param[] params = {new OkHttpManager.Param("type", "Android_business")};
        Log.i("dove", HandlerCode.getBookInfo);
        // Posts type=Android_business to the HandlerCode.getBookInfo address. mContext, used by
        // the callbacks for toasts and preferences, comes from BaseActivity.
        OkHttpManager.getInstance().postNet(HandlerCode.getBookInfo, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String string) {
                //请求返回的json串
                Log.i("dove", string);
                Gson gson = new Gson();
                try {
                    // The body is parsed first as a plain Result only to read its error code. The
                    // same string is then parsed again into the type that matches that code.
                    Result result = gson.fromJson(string, Result.class);
                    if (result != null) {
                        if (result.getError() == 0) {
                            Result_BookInfo rb = gson.fromJson(string, Result_BookInfo.class);
                            // Error 0 stores the parsed list under "book_info", so it can later be
                            // read back with that key.
                            SharePreUtil.SetShareString(mContext, "book_info", rb.getList());
                        } else if (result.getError() == 1) {//请求返回异常
                            ErrorResult er = gson.fromJson(string, ErrorResult.class);
                            Toast.makeText(mContext, "" + er.getMsg(), Toast.LENGTH_SHORT).show();
                            Log.i("dove", "登录请求异常" + er.getMsg());
                        } else {
                            Log.i("dove", "2登录请求数据解析异常");
                        }
                    } else {
                        Log.i("dove", "2登录请求数据解析异常");
                    }
                } catch (Exception e) {
                    Log.i("dove", "登录请求数据解析异常");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Request request, Exception e) {
                Toast.makeText(mContext, "服务连接异常，登录失败", Toast.LENGTH_SHORT).show();
            }
        }, params);
    }
}
