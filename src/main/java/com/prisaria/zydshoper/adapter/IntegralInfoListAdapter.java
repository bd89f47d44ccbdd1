/*
 * Fills a ListView with Integral_History entries, each row inflated from item_cinfo and showing
 * the entry's creation date and current score. Rows are reused through a ViewHolder stored in the
 * view's tag. setList replaces the backing list without notifying, so the caller must call
 * notifyDataSetChanged afterwards.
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
import com.prisaria.zydshoper.bean.Integral_History;

import java.util.List;

public class IntegralInfoListAdapter extends BaseAdapter {
	private Context mContxt;
	/**
	 * Must be non-null: getCount calls size on it directly.
	 */
	private List<Integral_History> list;
	public IntegralInfoListAdapter(Context mContxt, List<Integral_History> list) {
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
			convertView = LayoutInflater.from(mContxt).inflate(R.layout.item_cinfo, null);
			vh.time = (TextView) convertView.findViewById(R.id.tv_item_time);
			vh.velue=(TextView) convertView.findViewById(R.id.tv_item_velue);
			convertView.setTag(vh);
		} else {
			// A recycled row brings its holder back from the tag, so its two TextViews are not
			// looked up again.
			vh = (ViewHolder) convertView.getTag();
		}
		Integral_History rd = list.get(position);
		Log.i("dove", rd.toString());
		// Concatenating with "" shows a null value as "null" and keeps numeric values away from
		// setText(int).
		vh.time.setText(""+rd.getCreate_date());
		vh.velue.setText(""+rd.getCurrent_score());
		return convertView;
	}
	class ViewHolder {
		TextView time;
		TextView velue;
	}
	public List<Integral_History> getList() {
		return list;
	}
	public void setList(List<Integral_History> list) {
		this.list = list;
	}
}
