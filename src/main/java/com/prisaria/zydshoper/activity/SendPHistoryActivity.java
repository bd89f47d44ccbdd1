/*
 * Shows the logged-in user's SendP_History records in an XListView that only loads more pages and
 * never refreshes. getIntegralList posts user_id, pageNO and a page size of 40 to
 * HandlerCode.sendPScoreList. On success it first reads the error field of a plain Result and, on
 * 0, hands the same body to initData, which parses it as Result_SendP_History and appends its
 * rows. mCurrentPage is the state all three share: onLoadMore raises it before the request, and
 * most failure paths lower it again. The first request is made from onCreate, after initView has
 * set up the list view and progress overlay it uses.
 */
package com.prisaria.zydshoper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.activity.base.BaseActivity;
import com.prisaria.zydshoper.adapter.SendPListAdapter;
import com.prisaria.zydshoper.bean.ErrorResult;
import com.prisaria.zydshoper.bean.Result;
import com.prisaria.zydshoper.bean.Result_SendP_History;
import com.prisaria.zydshoper.bean.SendP_History;
import com.prisaria.zydshoper.net.OkHttpManager;
import com.prisaria.zydshoper.utils.HandlerCode;
import com.prisaria.zydshoper.utils.SharePreUtil;
import com.prisaria.zydshoper.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class SendPHistoryActivity extends BaseActivity {
    /**
     * Running list of every page loaded so far. The adapter holds this same list, so rows are only
     * added with addAll and the list is never cleared.
     */
    private List<SendP_History> list;
    private XListView mListView;
    /**
     * One-based page number sent as pageNO. For example, the first load asks for 1 and two pulls
     * ask for 2 and 3. If page 3 fails, the counter drops back to 2, and the next pull asks for 3
     * again.
     */
    private int mCurrentPage = 1;
    private SendPListAdapter adapter;
    private RelativeLayout progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_p_history);
        setTitleName("赠送P积分记录");
        initView();
        // Created before the first request so initData always has a list to append to.
        list = new ArrayList<SendP_History>();
        getIntegralList();
    }

    /**
     * Appends one page to the running list. The first non-empty page builds the adapter over the
     * whole list; later pages notify it, so the list keeps its place.
     */
    private void initData(String response){
        Gson gson=new Gson();
        Log.i("dove",response);
        // This parse runs inside onSuccess's try block, so a body that fails here lands in that
        // catch, which counts the page back.
        Result_SendP_History rsh = gson.fromJson(response, Result_SendP_History.class);
        if (rsh != null) {
            if (rsh.getList() != null) {
                // An empty page shows a toast and ends load-more, as there is no later page.
                if (rsh.getList().size() > 0) {
                    list.addAll(rsh.getList());
                    Log.i("dove", rsh.getList().size() + rsh.getList().toString());
                    Log.i("dove", list.size()+list.toString());
                    if (adapter == null) {
                        adapter = new SendPListAdapter(mActivity, list);
                        mListView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    mListView.setPullLoadEnable(false);
                    Toast.makeText(mContext, "暂无历史积分记录", Toast.LENGTH_SHORT).show();
                }
            } else {
                // A body with no list is treated like a server error and counts the page back,
                // unlike an empty list.
                mCurrentPage--;
                Toast.makeText(mContext, "后台数据异常", Toast.LENGTH_SHORT).show();
            }
        } else {
            mCurrentPage--;
            Toast.makeText(mContext, "后台数据异常", Toast.LENGTH_SHORT).show();
        }
    }

    private void getIntegralList() {
        // The overlay turned on here is hidden again by both callbacks.
        HandlerCode.setShowLoading(true, progress);
        String u_id = SharePreUtil.GetShareString(mContext, "user_id");
        OkHttpManager.Param[] params = {
                new OkHttpManager.Param("user_id", u_id),
                new OkHttpManager.Param("pageNO", mCurrentPage + ""),
                new OkHttpManager.Param("pageSize", "40")
        };
        Log.i("dove", HandlerCode.sendPScoreList + "-" + u_id + "-" +
                mCurrentPage);
        // Both callbacks stop the load-more and refresh indicators, so the XListView can take the
        // next pull whether the request worked or not; a page that failed is counted back, so the
        // next pull asks for it again.
        OkHttpManager.getInstance().postNet(HandlerCode.sendPScoreList, new OkHttpManager.ResultCallback() {
            @Override
            public void onFailed(Request request, Exception e) {
                progress.setVisibility(View.GONE);
                mListView.stopLoadMore();
                mListView.stopRefresh();
                mCurrentPage--;
                Toast.makeText(getApplicationContext(),
                        "服务连接异常，请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                progress.setVisibility(View.GONE);
                Log.i("dove", response);
                mListView.stopLoadMore();
                mListView.stopRefresh();
                Gson gson = new Gson();
                try {
                    Result result = gson.fromJson(response, Result.class);
                    if (result != null) {
                        if (result.getError() == 0) {
                            // initData can still count the page back if the body has no list.
                            initData(response);
                        } else if (result.getError() == 1) {
                            // Error 1 carries a message, which is parsed as ErrorResult and shown.
                            mCurrentPage--;
                            ErrorResult er=gson.fromJson(response, ErrorResult.class);
                            Toast.makeText(mContext, "" + er.getMsg(), Toast.LENGTH_SHORT).show();
                        } else if (result.getError() == 403) {
                            // On 403 the page is not counted back, since LoginActivity replaces
                            // this screen and it is finished.
                            startActivity(new Intent(SendPHistoryActivity.this, LoginActivity.class));
                            finish();
                            ErrorResult er=gson.fromJson(response, ErrorResult.class);
                            Toast.makeText(mContext, "" + er.getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            mCurrentPage--;
                            Toast.makeText(mContext, "后台数据异常", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        mCurrentPage--;
                        Toast.makeText(mContext, "后台数据异常", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    mCurrentPage--;
                    Toast.makeText(mContext, "后台数据异常", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, params);
    }

    private void initView(){
        mListView= (XListView) findViewById(R.id.lv_task);
        progress= (RelativeLayout) findViewById(R.id.loading);
        // Pull-to-refresh is off and onRefresh is empty, so pages come only from the onCreate
        // request and from load-more.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // The page number is advanced before the request; a failed request counts it back.
                mCurrentPage++;
                getIntegralList();
            }
        });
    }

}
