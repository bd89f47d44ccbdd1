/*
 * Shows the signed-in user's withdrawal history as a paged list. onCreate sets up the views and
 * then requests page 1. Pulling past the bottom of the list raises mCurrentPage and requests the
 * next page. Each reply goes through one callback: error code 0 hands the raw JSON to initData,
 * which appends the parsed rows to the shared list. Codes 1 and unknown codes roll the page
 * counter back, and code 403 opens the login screen instead.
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
import com.prisaria.zydshoper.adapter.ScorehistroyListAdapter;
import com.prisaria.zydshoper.bean.ErrorResult;
import com.prisaria.zydshoper.bean.Money_History;
import com.prisaria.zydshoper.bean.Result;
import com.prisaria.zydshoper.bean.Result_Money_History;
import com.prisaria.zydshoper.net.OkHttpManager;
import com.prisaria.zydshoper.utils.HandlerCode;
import com.prisaria.zydshoper.utils.SharePreUtil;
import com.prisaria.zydshoper.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class MoneyHistroyActivity extends BaseActivity {

    private XListView mListView;
    private Button item_top_type;
    private RelativeLayout progress;
    /**
     * One-based page number, sent as pageNO. It is raised before each load-more request and
     * lowered again on a network failure or on error code 1 or an unknown error code.
     */
    private int mCurrentPage=1;
    private ScorehistroyListAdapter adapter;
    private List<Money_History> list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_histroy);
        setTitleName("提现记录");
        initView();
        // The list must exist before the first request, because initData appends into it rather
        // than replacing it.
        list=new ArrayList<>();
        getIntegralList();
    }
    /**
     * Parses the same response a second time, now into the typed history result. A null result, a
     * null list or an empty list each show the same empty-history toast and leave the shown rows
     * unchanged.
     */
    private void initData( String response) {
        Gson gson = new Gson();
        Result_Money_History rsh = gson.fromJson(response,Result_Money_History.class);
        if(rsh!=null){
            if(rsh.getList()!=null){
                if(rsh.getList().size()>0){
                    // Pages accumulate in one list, so each successful load appends to the rows
                    // already shown; the one adapter over that list is then told of the new rows.
                    list.addAll(rsh.getList());
                    // The adapter is created only on the first non-empty page. Later pages just
                    // notify it, since it wraps this same list object.
                    if (adapter == null) {
                        adapter = new ScorehistroyListAdapter(mActivity,list);
                        mListView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }else{
                    Toast.makeText(mContext,"暂无历史提现记录",Toast.LENGTH_SHORT).show();
                }

            }else{
                Toast.makeText(mContext,"暂无历史提现记录",Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(mContext,"暂无历史提现记录",Toast.LENGTH_SHORT).show();
        }

    }

    private void getIntegralList(){
            // Shows the loading overlay. Both callbacks hide it again by setting it to GONE.
            HandlerCode.setShowLoading(true, progress);
            String u_id = SharePreUtil.GetShareString(mContext,"user_id");
            // The user id comes from shared preferences, and the page number and a fixed page size
            // of 40 are sent as strings.
            OkHttpManager.Param[] params={new OkHttpManager.Param("user_id",u_id),new OkHttpManager.Param("pageNO",mCurrentPage+""),new OkHttpManager.Param("pageSize","40")};

        Log.i("dove",HandlerCode.putMoneyHistroy+"");
        OkHttpManager.getInstance().postNet(HandlerCode.putMoneyHistroy, new OkHttpManager.ResultCallback() {
            @Override
            public void onFailed(Request request, Exception e) {
                // On a network failure the overlay and the list's load animations are stopped and
                // the increment is undone. For example, if page 2 fails, the counter falls back to
                // 1, so the next load-more asks for page 2 again.
                progress.setVisibility(View.GONE);
                mListView.stopLoadMore();
                mListView.stopRefresh();
                mCurrentPage--;
                Toast.makeText(getApplicationContext(), "服务连接异常，请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                progress.setVisibility(View.GONE);
                Log.i("dove",response);
                mListView.stopLoadMore();
                mListView.stopRefresh();
                Gson gson = new Gson();
                try {
                    // This first parse only reads the error code. The full response string is then
                    // handed on for the typed parse.
                    final Result result = gson.fromJson(response, Result.class);
                    if (result != null) {
                        if (result.getError() == 0) {
                            initData(response);
                        } else if (result.getError() == 1) {
                            mCurrentPage--;
                            ErrorResult er = gson.fromJson(response, ErrorResult.class);
                            Toast.makeText(mContext, er.getMsg() + "", Toast.LENGTH_SHORT).show();
                        } else if (result.getError() == 403) {
                            // A 403 sends the user to log in and closes this screen. The page
                            // counter is left as it is.
                            startActivity(new Intent(MoneyHistroyActivity.this, LoginActivity.class));
                            finish();
                            ErrorResult er = gson.fromJson(response, ErrorResult.class);
                            Toast.makeText(mContext, er.getMsg() + "", Toast.LENGTH_SHORT).show();
                        } else {
                            mCurrentPage--;
                            Toast.makeText(mContext, "后台数据异常", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(mContext, "后台数据异常", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Toast.makeText(mContext, "后台数据异常", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        },params);

    }

    private void initView(){
        mListView= (XListView) findViewById(R.id.lv_task);
        progress= (RelativeLayout) findViewById(R.id.loading);
        item_top_type= (Button) findViewById(R.id.item_top_type);
        item_top_type.setText("提现额度");
        mListView.setPullLoadEnable(true);
        // Pull-to-refresh is switched off, so only load-more drives further requests.
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Advance the page first so the next request asks for the following page; a failed
                // load takes the counter back.
                mCurrentPage++;
                getIntegralList();
            }
        });
    }
}
