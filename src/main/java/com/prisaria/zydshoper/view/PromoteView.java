/*
 * Builds a four-level drill-down area picker. The first level is fetched at construction with
 * parentid "0". Each tap on a level's ListView records that area's name and id, hides the
 * ListView, shows the next one, and posts the id as parentid to the same HandlerCode.getAreaName
 * endpoint. All levels share one list: each tap clears it, and each successful response refills it
 * before a new AddressAdapter is attached to the next ListView. Tapping tvSure runs sure(), which
 * checks that enough levels were chosen and hands the shown names plus jie_code to the
 * OnAddressCity listener.
 */
package com.prisaria.zydshoper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.bean.City;
import com.prisaria.zydshoper.bean.ErrorResult;
import com.prisaria.zydshoper.bean.Result;
import com.prisaria.zydshoper.net.OkHttpManager;
import com.prisaria.zydshoper.utils.HandlerCode;

import java.util.ArrayList;
import java.util.List;

public class PromoteView extends RelativeLayout implements View.OnClickListener {
	 /**
	  * First level; lv, lv1 and lv2 are the second to fourth levels, made visible in that order as
	  * taps drill down.
	  */
	 private  ListView  xlv;
	 private  TextView tvNo;
	private TextView tvSure;
	private ListView lv;
	private ListView lv1;
	private ListView lv2;
	/**
	 * Id of the most recently tapped area at the first three levels; it becomes the parentid for
	 * the next level's request.
	 */
	private String ca1;
	/**
	 * Backing data for whichever level is visible. AddressAdapter reads this list directly, so
	 * clearing it also empties the rows that are shown.
	 */
	private List<City.Area> list;
	private AddressAdapter mAdapter;
	private PromoteView.OnAddressPickerSureListener mOnAddressPickerSureListener;
	private String qu_name;
	private String jie_name;
	/**
	 * Code handed to the listener. A lv1 tap sets it to the third-level id, and a lv2 tap
	 * overwrites it with the fourth-level id. For example, taps on ids 1, 12 and 123 with no
	 * fourth-level tap leave it at "123".
	 */
	private String jie_code;
	/**
	 * True until the fourth-level request returns error 1. After that, sure() no longer requires
	 * jie_name. Nothing in this class sets it back to true.
	 */
	public   boolean  isJie =true;
	private TextView tv_shi;
	private TextView tv_qu;
	private TextView tv_zhen;
	public   PromoteView.OnAddressCity onAddressCity;
	private City.Area care;
	/**
	 * Parentid sent for the first-level request.
	 */
	private String cc="0";
	private String sheng_name;
	private String shi_name;
	private TextView tv_sheng;
	private Context mContext;
	public PromoteView(Context context) {
		super(context);
		init(context);
	}
	public PromoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public PromoteView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Inflates address_picker_view into this layout and binds the views, then starts the
	 * first-level fetch and wires up the item taps. Because the fetch is asynchronous, xlv has no
	 * adapter and no rows until the response fills list.
	 */
	private void init(Context context) {
		mContext = context;
		list = new ArrayList<City.Area>();
		View rootView = inflate(mContext, R.layout.address_picker_view, this);
		xlv= (ListView) rootView.findViewById(R.id.lv_task);
		tvSure = (TextView) rootView.findViewById(R.id.tvSure);
		lv= (ListView) rootView.findViewById(R.id.lv_two);
		lv1= (ListView) rootView.findViewById(R.id.lv_three);
		lv2= (ListView) rootView.findViewById(R.id.lv_four);
		tv_sheng= (TextView) rootView.findViewById(R.id.tv_sheng);
		tv_shi= (TextView) rootView.findViewById(R.id.tv_shi);
		tv_qu= (TextView) rootView.findViewById(R.id.tv_qu);
		tv_zhen= (TextView) rootView.findViewById(R.id.tv_zhen);
		tv_sheng.setOnClickListener(this);
		tv_qu.setOnClickListener(this);
		tvSure.setOnClickListener(this);
		getIntegralList(cc);
		initOnitem();

	}
	private void initOnitem() {
		xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's id and name are read before list.clear(), because the clear drops the
				// tapped item.
				ca1=""+list.get(position).getId();
				sheng_name=""+list.get(position).getAreaname();
				Log.i("dove","item0 "+ca1);
				// Clearing before the request means that once the response appends its items, list
				// holds only the children of the tapped area.
				list.clear();
				xlv.setVisibility(GONE);
				lv.setVisibility(VISIBLE);
				tv_sheng.setText(sheng_name);
				getIntegralLists(ca1);
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ca1=""+list.get(position).getId();
				shi_name=""+list.get(position).getAreaname();
				Log.i("dove","item1 "+ca1);
				tv_shi.setText(shi_name);
				list.clear();
				lv.setVisibility(GONE);
				lv1.setVisibility(VISIBLE);
				getIntegralList1(ca1);
			}
		});
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ca1=""+list.get(position).getId();
				qu_name=""+list.get(position).getAreaname();
				jie_code=ca1;
				tv_qu.setText(qu_name);
				Log.i("dove","item2 "+ca1);
				list.clear();
				lv1.setVisibility(GONE);
				lv2.setVisibility(VISIBLE);
				getIntegralList2(ca1);
			}
		});
		lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Last level: no request is made and list is not cleared, so further taps keep
				// replacing the chosen name and jie_code.
				jie_code=""+list.get(position).getId();
				jie_name=""+list.get(position).getAreaname();
				tv_zhen.setText(jie_name);
				Log.i("dove","item3 "+jie_code);
			}
		});

	}

	/**
	 * Parses a success body into City. When its list is non-empty, the areas are appended to list
	 * and a new adapter is bound to xlv; a null City, a null list or an empty list shows a no-data
	 * toast instead. initDatas, initData1 and initData2 follow the same steps for lv, lv1 and lv2.
	 */
	private void initData(String s) {
		Gson gson=new Gson();
		Log.i("dove",s);
		City clazzs = gson.fromJson(s, City.class);
		if (clazzs != null){
			if (clazzs.getList() != null){
				if (clazzs.getList().size() > 0){
					list.addAll(clazzs.getList());
					mAdapter = new AddressAdapter();
					xlv.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				}else{
					Toast.makeText(mContext,"暂无数据",Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(mContext,"暂无数据",Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(mContext,"暂无数据",Toast.LENGTH_SHORT).show();
		}
	}
	private void initDatas(String s) {
		Gson gson=new Gson();
		Log.i("dove",s);
		City clazzs = gson.fromJson(s, City.class);
		if (clazzs != null){
			if (clazzs.getList() != null){
				if (clazzs.getList().size() > 0){
					list.addAll(clazzs.getList());
					mAdapter = new AddressAdapter();
					lv.setAdapter(mAdapter);
				}else{
					Toast.makeText(mContext,"暂无数据",Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(mContext,"暂无数据",Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(mContext,"暂无数据",Toast.LENGTH_SHORT).show();
		}
	}
	private void initData1(String s) {
		Gson gson=new Gson();
		Log.i("dove",s);
		City clazzs = gson.fromJson(s, City.class);
		if (clazzs != null){
			if (clazzs.getList() != null){
				if (clazzs.getList().size() > 0){
					list.addAll(clazzs.getList());
					mAdapter = new AddressAdapter();
					lv1.setAdapter(mAdapter);
				}else{
					Toast.makeText(mContext,"暂无数据",Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(mContext,"暂无数据",Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(mContext,"暂无数据",Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs only for fourth-level responses with error 0. An empty list here leaves isJie true, so
	 * sure() still demands a fourth-level pick that can never be made.
	 */
	private void initData2(String s) {
		Gson gson=new Gson();
		Log.i("dove",s);
		City clazzs = gson.fromJson(s, City.class);
		if (clazzs != null){
			if (clazzs.getList() != null){
				if (clazzs.getList().size() > 0){
					list.addAll(clazzs.getList());
					mAdapter = new AddressAdapter();
					lv2.setAdapter(mAdapter);
				}else{
					Toast.makeText(mContext,"暂无数据",Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(mContext,"暂无数据",Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(mContext,"暂无数据",Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posts parentid=cd and first reads the body as Result to branch on its error code. Code 0
	 * passes the raw body to initData, code 1 shows ErrorResult's message, and any other code
	 * shows an empty toast. A null Result, or any exception thrown while handling the response,
	 * shows a backend-data toast instead.
	 */
	private void getIntegralList(String cd) {
		OkHttpManager.Param[] params = {
				new OkHttpManager.Param("parentid",cd)
		};
		Log.i("dove", HandlerCode.getAreaName);
		OkHttpManager.getInstance().postNet(HandlerCode.getAreaName, new OkHttpManager.ResultCallback() {
			@Override
			public void onFailed(Request request, Exception e) {
				Toast.makeText(mContext, "服务连接异常，登录失败", Toast.LENGTH_SHORT).show();            }
			@Override
			public void onSuccess(String response) {
				Log.i("dove","储值兑换记录-"+response);
				Gson gson = new Gson();
				try {
					Result result = gson.fromJson(response,Result.class);
					if(result!=null) {
						if (result.getError() == 0) {//即为成功
							initData(response);
						} else if (result.getError() == 1) {//即为失败
							com.prisaria.zydshoper.bean.ErrorResult er = gson.fromJson(response, ErrorResult.class);
							Toast.makeText(mContext, "" + er.getMsg(), Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(mContext,"",Toast.LENGTH_SHORT).show();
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

	private void getIntegralLists(String ca1) {
		OkHttpManager.Param[] params = {
				new OkHttpManager.Param("parentid",ca1)
		};
		Log.i("dove", HandlerCode.getAreaName);
		OkHttpManager.getInstance().postNet(HandlerCode.getAreaName, new OkHttpManager.ResultCallback() {
			@Override
			public void onFailed(Request request, Exception e) {
				// On a network failure only a connection-error toast appears; list stays as the
				// tap cleared it, so the newly shown level remains empty.
				Toast.makeText(mContext, "服务连接异常，登录失败", Toast.LENGTH_SHORT).show();            }
			@Override
			public void onSuccess(String response) {
				Log.i("dove","储值兑换记录-"+response);
				Gson gson = new Gson();
				try {
					Result result = gson.fromJson(response,Result.class);
					if(result!=null) {
						if (result.getError() == 0) {//即为成功
							initDatas(response);
						} else if (result.getError() == 1) {//即为失败
							com.prisaria.zydshoper.bean.ErrorResult er = gson.fromJson(response, ErrorResult.class);
							Toast.makeText(mContext, "" + er.getMsg(), Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(mContext,"",Toast.LENGTH_SHORT).show();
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

	private void getIntegralList1(String ca1) {
		OkHttpManager.Param[] params = {
				new OkHttpManager.Param("parentid",ca1)
		};
		Log.i("dove", HandlerCode.getAreaName);
		OkHttpManager.getInstance().postNet(HandlerCode.getAreaName, new OkHttpManager.ResultCallback() {
			@Override
			public void onFailed(Request request, Exception e) {
				Toast.makeText(mContext, "服务连接异常，登录失败", Toast.LENGTH_SHORT).show();            }
			@Override
			public void onSuccess(String response) {
				Log.i("dove","储值兑换记录-"+response);
				Gson gson = new Gson();
				try {
					Result result = gson.fromJson(response,Result.class);
					if(result!=null) {
						if (result.getError() == 0) {//即为成功
							initData1(response);
						} else if (result.getError() == 1) {//即为失败
							com.prisaria.zydshoper.bean.ErrorResult er = gson.fromJson(response, ErrorResult.class);
							Toast.makeText(mContext, "" + er.getMsg(), Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(mContext,"",Toast.LENGTH_SHORT).show();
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

	/**
	 * Makes the same request as the other levels, but error 1 shows no message. It only sets isJie
	 * to false, which lets sure() accept a selection without a fourth-level name.
	 */
	private void getIntegralList2(String ca1) {
		OkHttpManager.Param[] params = {
				new OkHttpManager.Param("parentid",ca1)
		};
		Log.i("dove", HandlerCode.getAreaName);
		OkHttpManager.getInstance().postNet(HandlerCode.getAreaName, new OkHttpManager.ResultCallback() {
			@Override
			public void onFailed(Request request, Exception e) {
				Toast.makeText(mContext, "服务连接异常，登录失败", Toast.LENGTH_SHORT).show();            }
			@Override
			public void onSuccess(String response) {
				Log.i("dove","储值兑换记录-"+response);
				Gson gson = new Gson();
				try {
					Result result = gson.fromJson(response,Result.class);
					if(result!=null) {
						if (result.getError() == 0) {//即为成功
							initData2(response);
						} else if (result.getError() == 1) {//即为失败
							isJie=false;
						}else {
							Toast.makeText(mContext,"",Toast.LENGTH_SHORT).show();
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
		switch (v.getId()){
			case R.id.tvSure:

				sure();
				break;

		}

	}

	/**
	 * The completeness checks use the name fields set by the tap handlers, while the values passed
	 * on are the trimmed TextView texts. When isJie is false, jie is whatever tv_zhen currently
	 * shows, and jie_code is the third-level id unless a fourth-level row was tapped.
	 */
	private void sure() {

		String sheng =tv_sheng.getText().toString().trim();
		String shi=	tv_shi.getText().toString().trim();
		String qu=	tv_qu.getText().toString().trim();
		String jie=	tv_zhen.getText().toString().trim();
		if(isJie){
			if(sheng_name!=null && shi_name!=null && qu_name!=null && jie_name!=null){
				if (onAddressCity != null) {
					onAddressCity.onCityClick(sheng,shi,qu,jie, jie_code);
				}
			}else{
				Toast.makeText(mContext,"地址还没有选完整",Toast.LENGTH_SHORT).show();
			}
		}else{

			if(sheng_name!=null && shi_name!=null && qu_name!=null ){
				if (onAddressCity != null) {
					onAddressCity.onCityClick(sheng,shi,qu,jie, jie_code);
				}
			}else{
				Toast.makeText(mContext,"地址还没有选完整",Toast.LENGTH_SHORT).show();
			}

		}


	}

	/**
	 * Stores the single OnAddressCity receiver; with null, sure() skips the callback and shows
	 * nothing.
	 */
	public void setOnAddressPickerSure(PromoteView.OnAddressCity listener) {
		this.onAddressCity = listener;
	}
	/**
	 * Has no list of its own: count and rows follow the outer list's current contents, so it shows
	 * whichever level list holds at draw time.
	 */
	class AddressAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the position, not the area id; the tap handlers read area ids from
			// list instead.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// New rows inflate item_address_text and cache its TextView in a ViewHolder tag;
			// recycled rows reuse that holder.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_address_text, null);
				vh.itemTvTitle = (TextView) convertView.findViewById(R.id.itemTvTitle);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}


			City.Area c = list.get(position);

			vh.itemTvTitle.setText(""+c.getAreaname());

			return convertView;
		}

		class ViewHolder {
			TextView itemTvTitle;
		}
	}


	public  interface OnAddressPickerSureListener {
		public void onSureClick(String tab1Txt, String tab2Txt,  String tab0Txt,  String tab3Txt);
	}
	/**
	 * Called by sure() with the four shown texts, and with jie_code as code.
	 */
	public  interface OnAddressCity {
		public void onCityClick(String sheng, String shi, String qu, String jie, String code);
	}
}
