/*
 * Shows the user's P-point purchase history as a list that grows page by page, asking for 40
 * entries per request. getIntegralList posts the user id and mCurrentPage; onLoadMore raises the
 * page before calling it. The failure paths other than 403 step the page back, so the same page is
 * requested again. A successful response goes to initData, which appends entries to the shared
 * list, creates the adapter on the first non-empty page and only notifies it after that.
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
import com.prisaria.zydshoper.adapter.BuyPListAdapter;
import com.prisaria.zydshoper.bean.BuyP_History;
import com.prisaria.zydshoper.bean.ErrorResult;
import com.prisaria.zydshoper.bean.Result;
import com.prisaria.zydshoper.bean.Result_BuyP_History;
import com.prisaria.zydshoper.net.OkHttpManager;
import com.prisaria.zydshoper.utils.HandlerCode;
import com.prisaria.zydshoper.utils.SharePreUtil;
import com.prisaria.zydshoper.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class BuyPHistroyActivity extends BaseActivity {

	// 分页管理
	private int mCurrentPage = 1;

	private XListView mListView;
	private RelativeLayout progress;
	private Button item_top_money;
	private Button item_top_count;

	private BuyPListAdapter adapter;
	/**
	 * Created in onCreate before the first request so that initData can append to it. The adapter
	 * keeps this same list, which is why notifyDataSetChanged is enough on later pages.
	 */
	private List<BuyP_History> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_histroy);
		setTitleName("购买P积分记录");

		initView();

		list = new ArrayList<BuyP_History>();

		getIntegralList();
	}

	private void initData(String response) {
		Gson gson = new Gson();
		Log.i("dove", response);
		Result_BuyP_History rsh = gson.fromJson(response,
				Result_BuyP_History.class);
		if (rsh != null) {
			if (rsh.getList() != null) {
				// An empty page ends the history: load-more is turned off, and unlike the error
				// paths the page counter is left as it is.
				if (rsh.getList().size() > 0) {

					list.addAll(rsh.getList());
					Log.i("dove", rsh.getList().size() + rsh.getList().toString());
					Log.i("dove", list.size() + list.toString());

					if (adapter == null) {
						adapter = new BuyPListAdapter(mActivity, list);
						mListView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}

				} else {
					mListView.setPullLoadEnable(false);
					Toast.makeText(mContext, "暂无历史积分记录", Toast.LENGTH_SHORT)
							.show();
				}

			} else {
				// A response without a list counts as bad data, and the page is rolled back so the
				// next load-more asks for it again.
				mCurrentPage--;
				Toast.makeText(mContext, "后台数据异常", Toast.LENGTH_SHORT).show();
			}

		} else {
			mCurrentPage--;
			Toast.makeText(mContext, "后台数据异常", Toast.LENGTH_SHORT).show();
		}

	}

	private void getIntegralList() {

		HandlerCode.setShowLoading(true, progress);
		String u_id = SharePreUtil.GetShareString(mContext, "user_id");
		
		OkHttpManager.Param[] params = new OkHttpManager.Param[] {
				new OkHttpManager.Param("user_id", u_id),
				new OkHttpManager.Param("pageNO", ""+mCurrentPage),
				new OkHttpManager.Param("pageSize", "40")

		};
 
		Log.i("dove", ""+HandlerCode.getPScoreInfo);
		OkHttpManager.getInstance().postNet(HandlerCode.getPScoreInfo,
				new OkHttpManager.ResultCallback() {

					@Override
					public void onFailed(Request request, Exception e) {
						progress.setVisibility(View.GONE);
						mListView.stopLoadMore();
						mListView.stopRefresh();
						// Undoes the increment made in onLoadMore. If the first load fails, this
						// takes the page from 1 to 0, so the next load-more requests page 1 again.
						mCurrentPage--;

						Toast.makeText(getApplicationContext(), "服务连接异常，请求失败",
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(String response) {

						progress.setVisibility(View.GONE);
						Log.i("dove", response);
						mListView.stopLoadMore();
						mListView.stopRefresh();

						Gson gson = new Gson();
						try {
							Result result = gson
									.fromJson(response, Result.class);

							if (result != null) {
								if (result.getError() == 0) {

									// initData runs inside this try, so a parse failure there also
									// reaches the catch below and rolls the page back.
									initData(response);

								} else if (result.getError() == 1) {
									mCurrentPage--;

									ErrorResult er = gson.fromJson(response,
											ErrorResult.class);

									Toast.makeText(mContext, "" + er.getMsg(),
											Toast.LENGTH_SHORT).show();

				
								} else if(result.getError() == 403){
									startActivity(new Intent(BuyPHistroyActivity.this, LoginActivity.class));
									finish();
									ErrorResult er = gson.fromJson(response,
											ErrorResult.class);

									Toast.makeText(mContext, "" + er.getMsg(),
											Toast.LENGTH_SHORT).show();
									
								}else{
									mCurrentPage--;
									Toast.makeText(mContext, "后台数据异常",
											Toast.LENGTH_SHORT).show();
								}
								
								
							} else {
								mCurrentPage--;
								Toast.makeText(mContext, "后台数据异常",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							mCurrentPage--;
							Toast.makeText(mContext, "后台数据异常",
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}

				}, params);

	}

	private void initView() {

		mListView = (XListView) findViewById(R.id.lv_task);

		progress = (RelativeLayout) findViewById(R.id.loading);

		// 上拉加载更多
		mListView.setPullLoadEnable(true);
		// 取消下拉刷新
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				// The page is raised before the request so that the request carries the next page
				// number; the callbacks undo this when the request fails.
				mCurrentPage++;
				getIntegralList();

			}
		});

	}

}
