/*
 * Shows a paged history of integral units for the user id stored in shared preferences. onCreate
 * binds the views, creates the row list and asks for page 1. getIntegralList posts the user id,
 * page number and page size to the server. Its callback reads the error code and hands a good
 * response to initData, which appends the rows. mCurrentPage is shared by the load-more listener,
 * which raises it, and the callback, which lowers it again on failure.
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
import com.prisaria.zydshoper.adapter.UnitIntegralInfoListAdapter;
import com.prisaria.zydshoper.bean.ErrorResult;
import com.prisaria.zydshoper.bean.Result;
import com.prisaria.zydshoper.bean.Result_Unit_Integral_History;
import com.prisaria.zydshoper.bean.Unit_Integral_History;
import com.prisaria.zydshoper.net.OkHttpManager;
import com.prisaria.zydshoper.utils.HandlerCode;
import com.prisaria.zydshoper.utils.SharePreUtil;
import com.prisaria.zydshoper.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class Integral_Unit_Activity extends BaseActivity {
	private XListView mListView;
	/**
	 * Page number sent as pageNO. For example, if a request for page 3 fails or returns error 1,
	 * it drops back to 2, so the next load-more asks for page 3 again.
	 */
	private int mCurrentPage = 1;
	private List<Unit_Integral_History> list;
	private UnitIntegralInfoListAdapter adapter;
	private RelativeLayout progress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral__unit_);
		setTitleName("积分单元明细");
		initView();
		// The list must exist before any response arrives, because initData appends to it and the
		// adapter keeps a reference to this same instance.
		list = new ArrayList<Unit_Integral_History>();
		getIntegralList();
	}

	private void initData(String response) {
		Gson gson = new Gson();
		Log.i("dove", response);
		// The response has already passed the error-code check, so it is parsed again here into
		// the typed history result that carries the rows.
		Result_Unit_Integral_History rsh = gson.fromJson(response,
				Result_Unit_Integral_History.class);
		if (rsh != null) {
			if (rsh.getList() != null) {
				if (rsh.getList().size() > 0) {
					list.addAll(rsh.getList());
					Log.i("dove", rsh.getList().size() + rsh.getList().toString());
					Log.i("dove",list.size()+list.toString());
					// One adapter over the accumulated list holds all pages loaded so far; a later
					// page only tells it of the new rows.
					if (adapter == null) {
						adapter = new UnitIntegralInfoListAdapter(mActivity, list);
						mListView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else {
					// An empty page adds nothing and leaves the rows already shown untouched.
					Toast.makeText(mContext,
							"暂无历史积分记录", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mContext,
						"后台数据异常", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(mContext,
					"后台数据异常", Toast.LENGTH_SHORT).show();
		}
	}

	private void getIntegralList() {
		// Both callbacks hide this loading view and stop the list's footer and header animations.
		HandlerCode.setShowLoading(true, progress);
		String u_id = SharePreUtil.GetShareString(mContext,
				"user_id");
		OkHttpManager.Param[] params = {
				new OkHttpManager.Param("user_id", u_id),
				new OkHttpManager.Param("pageNO", mCurrentPage + ""),
				new OkHttpManager.Param("pageSize", "40") ,};
		Log.i("dove", HandlerCode.getCScoreUnitInfo+"");
		OkHttpManager.getInstance().postNet(HandlerCode.getCScoreUnitInfo,
				new OkHttpManager.ResultCallback() {

					@Override
					public void onFailed(Request request, Exception e) {
						progress.setVisibility(View.GONE);
						mListView.stopLoadMore();
						mListView.stopRefresh();
						mCurrentPage -= 1;
						Toast.makeText(getApplicationContext(), "服务连接异常，请求失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(String response) {
						progress.setVisibility(View.GONE);
						mListView.stopLoadMore();
						mListView.stopRefresh();
						Log.i("dove", "积分单元明细-"+response);
						Gson gson = new Gson();
						try {
							// The response is first parsed into the generic Result just to read
							// its error code; the rows are read later in initData.
							Result result = gson.fromJson(response, Result.class);
							if (result != null) {
								if (result.getError() == 0) {
									initData(response);
								} else if(result.getError() == 1) {
									mCurrentPage -= 1;
									ErrorResult er = gson.fromJson(response,
											ErrorResult.class);
									Toast.makeText(mContext,
											"" + er.getMsg(), Toast.LENGTH_SHORT).show();
								}
								else if(result.getError() == 403){
									// Session expired: go back to login
									Intent it =new Intent(Integral_Unit_Activity.this, LoginActivity.class);
									startActivity(it);
									finish();
									ErrorResult er = gson.fromJson(response,
											ErrorResult.class);
									Toast.makeText(mContext,
											"" + er.getMsg(), Toast.LENGTH_SHORT).show();
								}else {
									mCurrentPage -= 1;
									Toast.makeText(mContext,
											"后台数据异常", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(mContext,
										"后台数据异常", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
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
		Button b = (Button) findViewById(R.id.item_top_type);
		b.setText("积分单元个数");
		// Only the load-more footer is enabled, so onLoadMore is the one listener that starts
		// requests.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh is disabled for this list
			}

			@Override
			public void onLoadMore() {
				// Pages are requested one after another by number; each later page is appended to
				// the rows already shown in initData, and a failed request takes the number back.
				mCurrentPage += 1;
				getIntegralList();
			}
		});
	}
}
