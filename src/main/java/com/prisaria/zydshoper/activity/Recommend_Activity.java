/*
 * Shows the name and phone of the user's referrer, looked up on the server by the parent id passed
 * in the launching intent under "pid". onCreate binds the views first, because initData's
 * callbacks write to them, and then posts the lookup. The success callback reads the shared error
 * code from the response before parsing the same text into the referrer result type.
 */
package com.prisaria.zydshoper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.activity.base.BaseActivity;
import com.prisaria.zydshoper.bean.ErrorResult;
import com.prisaria.zydshoper.bean.Result;
import com.prisaria.zydshoper.bean.Result_Recommer;
import com.prisaria.zydshoper.net.OkHttpManager;
import com.prisaria.zydshoper.utils.HandlerCode;

public class Recommend_Activity extends BaseActivity {

    private TextView tv_recommend_phone;
    private TextView tv_recommend_id;
    private TextView tv_recommend_name;
    private RelativeLayout progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        setTitleName("推荐人信息");
        initView();
        initData();
    }

    /**
     *  获取数据并解析
      */
    private void initData(){
        // Null if the caller put no "pid" extra; it is sent as the parentUid parameter as is.
        String pid = getIntent().getStringExtra("pid");

        //参数
        OkHttpManager.Param[] params = new OkHttpManager.Param[]{
                new OkHttpManager.Param("parentUid", pid),
        } ;
        //联网
        Log.i("dove",HandlerCode.getRomInfo+"-"+pid);
        // Both callbacks hide the loading overlay before anything else, so it never stays up after
        // a reply or a failure.
        OkHttpManager.getInstance().postNet(HandlerCode.getRomInfo, new OkHttpManager.ResultCallback() {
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
                    if(result != null){
                        if(result.getError() == 0){
                            //数据获取成功
                            Result_Recommer lr = gson.fromJson(response, Result_Recommer.class);
                            Result_Recommer.ListBean ui = lr.getList();
                            // Appending "" turns a null field into the text "null" rather than
                            // throwing.
                            tv_recommend_phone.setText(ui.getTel()+"");
                            tv_recommend_id.setText(ui.getTel()+"");
                            tv_recommend_name.setText(ui.getName()+"");
                        }else if(result.getError() == 1){
                            ErrorResult er = gson.fromJson(response, ErrorResult.class);
                            Toast.makeText(mContext, er.getMsg() + "", Toast.LENGTH_SHORT).show();
                        }else if(result.getError() == 403){
                            // Error 403 opens the login screen and finishes this one.
                            startActivity(new Intent(Recommend_Activity.this, LoginActivity.class));
                            finish();
                            ErrorResult er = gson.fromJson(response, ErrorResult.class);
                            Toast.makeText(mContext, er.getMsg() + "", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(mContext, "2后台数据异常", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // The two generic notices differ in their leading digit: 1 marks an exception
                    // during parsing, 2 a response that parsed to null.
                    Toast.makeText(mContext, "1后台数据异常", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, params);
    }

    private void initView() {
        tv_recommend_phone = (TextView) findViewById(R.id.tv_recommend_phone);
        tv_recommend_id = (TextView) findViewById(R.id.tv_recommend_id);
        tv_recommend_name = (TextView) findViewById(R.id.tv_recommend_name);
        // Loading overlay, hidden by either network callback.
        progress = (RelativeLayout) findViewById(R.id.loading);
    }
}
