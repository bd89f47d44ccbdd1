/*
 * Fills a ListView with purchase-history rows, one per BuyP_History, showing its creation date,
 * score amount, payment amount and payment type as text. Each row is inflated from item_pinfo once
 * and then reused through a ViewHolder kept in the view's tag. setList swaps the backing list
 * without refreshing, so the caller must call notifyDataSetChanged afterwards.
 */
package com.prisaria.zydshoper.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.bean.BuyP_History;

import java.util.List;

public class BuyPListAdapter extends BaseAdapter {
	private Context mContxt;
	/**
	 * Must be non-null: getCount, getItem and getView use it without a check.
	 */
	private List<BuyP_History> list;
	public BuyPListAdapter(Context mContxt, List<BuyP_History> list) {
		super();
		this.mContxt = mContxt;
		this.list = list;
	}
	@Override
	public int getCount() {
		Log.i("dove", "积分条数："+list.size());
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			// Inflating with a null parent means the layout_* attributes on the item's root
			// element are dropped.
			convertView = LayoutInflater.from(mContxt).inflate(R.layout.item_pinfo, null);
			vh.time = (TextView) convertView.findViewById(R.id.tv_item_time);
			vh.count=(TextView) convertView.findViewById(R.id.tv_item_count);
			vh.money=(TextView) convertView.findViewById(R.id.tv_item_money);
			vh.type=(TextView) convertView.findViewById(R.id.tv_item_type);
			convertView.setTag(vh);
		} else {
			// A recycled row returns its holder from the tag, which skips the four findViewById
			// lookups.
			vh = (ViewHolder) convertView.getTag();
		}
		BuyP_History rd = list.get(position);
		Log.i("dove", rd.toString());
		// The "" prefix turns each value into text, and a null prints as "null". This keeps a
		// number from reaching setText(int), which would treat it as a resource id.
		vh.time.setText(""+rd.getCreateDate());
		vh.count.setText(""+rd.getPScore());
		vh.money.setText(""+rd.getPayMoney());
		vh.type.setText(""+rd.getPayType());
		Log.i("guess", "时间："+rd.getCreateDate()+"购买额度："+rd.getPScore()+"购买支付： "+rd.getPayMoney()+"支付方式："+rd.getPayType());
		return convertView;
	}
	class ViewHolder {
		TextView time;
		TextView count;
		TextView money;
		TextView type;
	}
	public List<BuyP_History> getList() {
		return list;
	}
	public void setList(List<BuyP_History> list) {
		this.list = list;
	}
}
