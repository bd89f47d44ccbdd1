/*
 * Shows the members promoted by the logged-in user as a paged list, sorted by creation date in
 * descending order. onCreate builds the views and requests page 1. Each pull-up load-more in the
 * XListView requests the next page through getMemberList, whose callback checks the reply's error
 * code and, on 0, hands the raw JSON to initData. initData appends the page to the shared list
 * field, re-sorts the whole list and binds a fresh PushAdapter to it. mCurrentPage is the shared
 * page cursor: onLoadMore moves it up and a failed request moves it back down.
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
import com.prisaria.zydshoper.adapter.PushAdapter;
import com.prisaria.zydshoper.bean.ErrorResult;
import com.prisaria.zydshoper.bean.Members;
import com.prisaria.zydshoper.bean.Result;
import com.prisaria.zydshoper.net.OkHttpManager;
import com.prisaria.zydshoper.utils.HandlerCode;
import com.prisaria.zydshoper.utils.SharePreUtil;
import com.prisaria.zydshoper.view.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 这是 我的商家页面
 */
public class MerchantsActivity extends BaseActivity {

    private RelativeLayout progress;
    private XListView m_lv;
    private PushAdapter pushAdapter;
    /**
     * 1-based page number sent as pageNO. It only grows in onLoadMore and only shrinks in
     * onFailed.
     */
    private int mCurrentPage=1;
    /**
     * Accumulates every page received so far. It must exist before the first reply arrives,
     * because initData appends to it.
     */
    private List<Members.ListBean> list;
    private String parentid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        setTitleName("已推广会员");
        try {
            initView();
            // The extra is read only for the toast below. The request fills its parentid parameter
            // from the stored user_id instead.
            parentid = getIntent().getStringExtra("parentid");
            list=new ArrayList<>();
            getMemberList();//获取会员列表
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs even if setup threw, so parentid may still be null and the toast then reads
        // "IDnull".
        Toast.makeText(mContext, "ID" + parentid, Toast.LENGTH_SHORT).show();
    }

    private void initView() {
        progress = (RelativeLayout) findViewById(R.id.loading);
        m_lv = (XListView) findViewById(R.id.m_lv);
        // Only pull-up loading is enabled; pull-down refresh is turned off.
        m_lv.setPullLoadEnable(true);
        m_lv.setPullRefreshEnable(false);
        m_lv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // The page is incremented before the request; a failed request rolls it back, so
                // the next attempt asks for the same page again.
                mCurrentPage++;
                getMemberList();
            }
        });
    }

    private void initData(String string) {
        Gson gson=new Gson();
        Log.i("dove",string);
        // The reply is parsed a second time here, now as Members, after getMemberList has already
        // checked its error code.
        Members rsh=gson.fromJson(string,Members.class);
        if (rsh!=null){
            if (rsh.getList()!=null){
                // An empty page leaves the list and adapter untouched and only shows a toast, so
                // loading past the last page ends here.
                if (rsh.getList().size()>0){
                    list.addAll(rsh.getList());
                    Log.i("dove",rsh.getList().size()+rsh.getList().toString());
                    Log.i("dove",list.size()+list.toString());
                    // The whole accumulated list is re-sorted on every page, descending by the
                    // createDate strings (o2 before o1). Rows from a later page can therefore land
                    // anywhere in the list, not just at the end.
                    Collections.sort(list, new Comparator<Members.ListBean>() {
                        @Override
                        public int compare(Members.ListBean o1, Members.ListBean o2) {
                            return o2.getCreateDate().compareTo(o1.getCreateDate());
                        }
                    });
                    // A new adapter is built and set for every non-empty page, rather than
                    // notifying the existing one.
                    pushAdapter =new PushAdapter(mActivity,list);
                    m_lv.setAdapter(pushAdapter);

                }else {
                    Toast.makeText(mContext, "暂无历史积分记录", Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(mContext, "后台数据异常", Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(mContext, "后台数据异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the loading view, then posts the stored user id with pageNO = mCurrentPage and
     * pageSize = 20. After two load-mores, for example, it sends pageNO 3.
     */
    private void getMemberList() {
        HandlerCode.setShowLoading(true,progress);
        String uid = SharePreUtil.GetShareString(mContext, "user_id");
        OkHttpManager.Param[] parma = new OkHttpManager.Param[]{
                new OkHttpManager.Param("parentid", uid),
                new OkHttpManager.Param("pageNO", mCurrentPage+""),
                new OkHttpManager.Param("pageSize", "20")
        };
        Log.i("dove", HandlerCode.getGainMembership + "----" + uid);
        OkHttpManager.getInstance().postNet(HandlerCode.getGainMembership, new OkHttpManager.ResultCallback() {
            @Override
            public void onFailed(Request request, Exception e) {
                // Undoes the increment from onLoadMore. If the first request fails, mCurrentPage
                // goes from 1 to 0, so the next load-more asks for page 1 again.
                mCurrentPage--;
                progress.setVisibility(View.GONE);
                m_lv.stopLoadMore();
                m_lv.stopRefresh();
                Toast.makeText(getApplicationContext(), "服务连接异常，登录失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String string) {
                progress.setVisibility(View.GONE);
                m_lv.stopLoadMore();
                m_lv.stopRefresh();
                Log.i("dove", "已推广会员" + string);
                Gson gson = new Gson();
                try {
                    Result result = gson.fromJson(string, Result.class);
                    if (result != null) {
                        // Error 0 means success; 1 carries a message to show; 403 opens
                        // LoginActivity and closes this screen; any other code shows an empty
                        // toast.
                        if (result.getError() == 0) {
                            initData(string);
                        } else if (result.getError() == 1) {
                            ErrorResult er = gson.fromJson(string, ErrorResult.class);
                            Toast.makeText(mContext, "" + er.getMsg(), Toast.LENGTH_SHORT).show();
                        } else if (result.getError() == 403) {
                            startActivity(new Intent(MerchantsActivity.this, LoginActivity.class));
                            finish();
                            ErrorResult er = gson.fromJson(string, ErrorResult.class);
                            Toast.makeText(mContext, "" + er.getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(mContext, "后台数据异常", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(mContext, "后台数据异常", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        }, parma);
    }
}
