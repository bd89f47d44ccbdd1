/*
 * Pages through the user's red-packet detail records from the server, twenty per request,
 * appending each page to one list. onCreate binds the views, creates the backing list, and
 * requests page 1. Each load-more pull raises the page number and requests again. The success
 * callback reads the shared error code, and on 0 passes the raw response to initData, which parses
 * and appends the rows. Failed requests, and replies with error 1 or an unknown code, step the
 * page number back so the next pull asks for the same page.
 */
package com.prisaria.zydshoper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.activity.base.BaseActivity;
import com.prisaria.zydshoper.adapter.ScoreInfoListAdapter;
import com.prisaria.zydshoper.bean.ErrorResult;
import com.prisaria.zydshoper.bean.Result;
import com.prisaria.zydshoper.bean.Result_Score_History;
import com.prisaria.zydshoper.bean.Score_History;
import com.prisaria.zydshoper.net.OkHttpManager;
import com.prisaria.zydshoper.utils.HandlerCode;
import com.prisaria.zydshoper.utils.SharePreUtil;
import com.prisaria.zydshoper.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class ScoreActivity extends BaseActivity {
    private XListView mListView;

    /**
     * Sent as pageNO. It is raised before each load-more request and lowered again when that
     * request fails or returns error 1 or an unknown code. For example, after page 2 loads a pull
     * raises it to 3; if that fails it drops to 2, so the next pull asks for 3 again.
     */
    private int mCurrentPage = 1;
    /**
     * Created on the first non-empty page and reused afterwards, so later pages only need a
     * data-change notice.
     */
    private ScoreInfoListAdapter adapter;

    private RelativeLayout progress;
    /**
     * Holds every page loaded so far, in order; nothing here clears it.
     */
    private List<Score_History> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score);
        setTitleName("红包明细");
        initView();
        // Created before the first request so initData always has a list to append to.
        list = new ArrayList<Score_History>();
        getIntegralList();
    }

    /**
     * 解析数据显示界面
     * @param response
     */
    private void initData(String response) {
        //解析
        Gson gson = new Gson();
        Log.i("dove", response);
        Result_Score_History rsh = gson.fromJson(response, Result_Score_History.class);
        if(rsh != null){
            if(rsh.getList() !=null){
                if(rsh.getList().size() >0){
                    // Appends rather than replaces, so page 2's rows follow page 1's.
                    list.addAll(rsh.getList());
                    //通知adapter 更新界面
                    Log.i("dove", rsh.getList().size() + rsh.getList().toString());
                    Log.i("dove",list.size() + list.toString());
                    // One adapter over the list for all pages, so a load-more keeps the scroll
                    // position.
                    if (adapter == null) {
                        adapter = new ScoreInfoListAdapter(mActivity,list);
                        mListView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }else{
                    // An empty page leaves both the rows and the page counter as they are, so the
                    // next pull asks for the page after it.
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
     * 获取积分列表
     */
    private void getIntegralList() {
        //显示加载圈
        HandlerCode.setShowLoading(true,progress);
        String u_id = SharePreUtil.GetShareString(mContext, "user_id");
        //参数
        OkHttpManager.Param[] params = new OkHttpManager.Param[]{
                new OkHttpManager.Param("user_id", u_id),
                new OkHttpManager.Param("pageNO",mCurrentPage+""),
                new OkHttpManager.Param("pageSize","20")
        } ;
        //联网
        Log.i("dove",HandlerCode.getScoreList+"");
        OkHttpManager.getInstance().postNet(HandlerCode.getScoreList, new OkHttpManager.ResultCallback() {
            @Override
            public void onFailed(Request request, Exception e) {
                progress.setVisibility(View.GONE);
                mListView.stopLoadMore();
                mListView.stopRefresh();
                // Undoes the increment from onLoadMore so the failed page is asked for again. On
                // the first load this takes the counter from 1 to 0, and the next pull asks for
                // page 1.
                mCurrentPage--;
                Toast.makeText(getApplicationContext(), "服务连接异常，请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                mListView.stopLoadMore();
                mListView.stopRefresh();
                Log.i("dove",response);
                progress.setVisibility(View.GONE);
                Gson gson = new Gson();
                try {
                    // Read only for the error code; the same text is parsed again in initData.
                    Result result = gson.fromJson(response, Result.class);
                    if(result != null){
                        if(result.getError() == 0){
                            //数据获取成功
                            initData(response);
                        }else if(result.getError() == 1){
                            mCurrentPage--;
                            ErrorResult er = gson.fromJson(response, ErrorResult.class);
                            Toast.makeText(mContext, er.getMsg() + "", Toast.LENGTH_SHORT).show();
                        }else if(result.getError() == 403){
                            // Error 403 opens the login screen and closes this one without
                            // touching the page counter.
                            startActivity(new Intent(ScoreActivity.this, LoginActivity.class));
                            finish();
                            ErrorResult er = gson.fromJson(response, ErrorResult.class);
                            Toast.makeText(mContext, er.getMsg() + "", Toast.LENGTH_SHORT).show();
                        }else{
                            mCurrentPage--;
                            Toast.makeText(mContext, "后台数据异常", Toast.LENGTH_SHORT).show();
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

    private void initView() {
        mListView = (XListView) findViewById(R.id.lv_task);
        progress = (RelativeLayout) findViewById(R.id.loading);

        Button button = (Button) findViewById(R.id.item_top_type);
        // Only pull-up loading is on, so onRefresh below stays empty.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                mCurrentPage++;
                getIntegralList();
            }
        });
    }
}
