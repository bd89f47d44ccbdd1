/*
 * Fetches the current user's received stored-value records from the server and shows them in a
 * list, with a title-bar action that opens the exchange screen. onCreate binds the views and fires
 * the first request. getReceiveList posts the saved user id. Its success callback reads the shared
 * error code first, then hands the same raw response to initData for full parsing. The loading
 * overlay and the list's load-more spinner are cleared in both callbacks before any branching, so
 * they stop whatever the outcome.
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
import com.prisaria.zydshoper.adapter.ReceiveAdapter;
import com.prisaria.zydshoper.bean.ErrorResult;
import com.prisaria.zydshoper.bean.Receive;
import com.prisaria.zydshoper.bean.Result;
import com.prisaria.zydshoper.bean.Result_Receive;
import com.prisaria.zydshoper.net.OkHttpManager;
import com.prisaria.zydshoper.utils.HandlerCode;
import com.prisaria.zydshoper.utils.SharePreUtil;
import com.prisaria.zydshoper.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class ReceiveActivity extends BaseActivity implements View.OnClickListener {

    private XListView mListView;
    /**
     * Starts at 1 and is raised on each load-more pull before the list is fetched again.
     */
    private int mCurrentPage = 1;
    private TextView title_text_more;
    private RelativeLayout progress;
    /**
     * Backing list handed to the adapter; initData replaces its contents on every non-empty
     * response.
     */
    private List<Receive> list;
    private ReceiveAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive);
        setTitleName("接收储值");
        initView();
        getReceiveList();
    }

    private void initView() {
        this.progress = (RelativeLayout) findViewById(R.id.loading);
        mListView = (XListView) findViewById(R.id.lv_task);
        title_text_more = (TextView) findViewById(R.id.title_text_more);
        title_text_more.setOnClickListener(this);
        list = new ArrayList<Receive>();
        // Only pull-up loading is enabled, so the empty onRefresh below is never needed.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                mCurrentPage++;
                getReceiveList();
            }
        });
    }

    /**
     * 解析数据显示界面
     * @param response
     */
    private void initData(String response) {
        //解析
        Gson gson = new Gson();
        Log.i("dove", response);
        // Parsed a second time into the list-bearing type; the caller has already checked that the
        // error code is 0.
        Result_Receive rsh = gson.fromJson(response, Result_Receive.class);
        if(rsh != null){
            if(rsh.getList() !=null){
                if(rsh.getList().size() >0){
                    // Clearing before adding means each response replaces what is shown rather
                    // than appending to it, so a load-more shows just the latest batch.
                    list.clear();
                    list.addAll(rsh.getList());
                    //通知adapter 更新界面
                    Log.i("dove", rsh.getList().size() + rsh.getList().toString());
                    Log.i("dove",list.size() + list.toString());
                    // A fresh adapter is built and attached on every non-empty result, so the list
                    // is rebound from scratch each time.
                    adapter = new ReceiveAdapter(mActivity,list);
                    mListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }else{
                    // An empty list keeps the previous rows on screen, because the clear above
                    // only runs when there is data, and only shows a notice.
                    Toast.makeText(mContext, "暂无历史积分记录", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(mContext, "后台数据异常", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(mContext, "后台数据异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取接收储值列表
     */
    private void getReceiveList() {
        //显示加载圈
        HandlerCode.setShowLoading(true,progress);
        // Read from shared preferences under "user_id" and sent as the only request parameter.
        String u_id = SharePreUtil.GetShareString(mContext, "user_id");
        //参数
        OkHttpManager.Param[] params = new OkHttpManager.Param[]{
                new OkHttpManager.Param("user_id", u_id),
        } ;
        //联网
        Log.i("dove", HandlerCode.searchCzdyList+"---"+u_id);
        OkHttpManager.getInstance().postNet(HandlerCode.searchCzdyList, new OkHttpManager.ResultCallback() {
            @Override
            public void onFailed(Request request, Exception e) {
                progress.setVisibility(View.GONE);
                mListView.stopLoadMore();
                mListView.stopRefresh();
                Toast.makeText(getApplicationContext(), "服务连接异常，登录失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                progress.setVisibility(View.GONE);
                mListView.stopLoadMore();
                mListView.stopRefresh();
                Gson gson = new Gson();
                try {
                    // Parsed into the base result only to read the error code. A code of 0 goes to
                    // initData, 1 shows the server message, and 403 sends the user to the login
                    // screen and closes this one. Any other code shows a bare toast.
                    Result result = gson.fromJson(response, Result.class);
                    if(result != null){
                        if(result.getError() == 0){
                            //数据获取成功
                            initData(response);
                        }else if(result.getError() == 1){
                            ErrorResult er = gson.fromJson(response, ErrorResult.class);
                            Toast.makeText(mContext, er.getMsg() + "", Toast.LENGTH_SHORT).show();
                        }else if(result.getError() == 403){
                            startActivity(new Intent(ReceiveActivity.this, LoginActivity.class));
                            finish();
                            ErrorResult er = gson.fromJson(response, ErrorResult.class);
                            Toast.makeText(mContext, er.getMsg() + "", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(mContext, "后台数据异常", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(mContext, "后台数据异常", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, params);
    }

    @Override
    public void onClick(View v) {
        // Only the title-bar "more" text is registered with this listener.
        switch (v.getId()) {
            case R.id.title_text_more:
                startActivity(new Intent(mActivity, ExchangeReceiveActivity.class));
                break;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }
}
