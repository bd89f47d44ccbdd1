package com.prisaria.zydshoper.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.bean.Score_History;
import com.prisaria.zydshoper.utils.HandlerCode;

import java.util.List;

/**
 * Lists Score_History records, filling a row only for the stored-value exchange type.
 */
public class ExchangeReceiveAdapter extends BaseAdapter {
	private Context mContxt;
	private List<Score_History> list;
	public ExchangeReceiveAdapter(Context mContxt, List<Score_History> list) {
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
			convertView = LayoutInflater.from(mContxt).inflate(R.layout.item_exchangereceive, null);
			vh.time = (TextView) convertView.findViewById(R.id.er_tv_time);
			vh.phone=(TextView) convertView.findViewById(R.id.er_tv_phone);
			vh.number=(TextView) convertView.findViewById(R.id.er_tv_number);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Score_History rd = list.get(position);
		Log.i("dove", rd.toString());
		// Rows of any other type are left blank, so a recycled view keeps no texts of a row it
		// showed earlier.
		if (rd.getType().trim().equals("储值兑换")) {
			vh.time.setText(""+rd.getCreate_date());
			vh.phone.setText(""+rd.getClient_tel());
			// getMoney is already a double (gson read it), so Double.valueOf only boxes it.
			vh.number.setText(""+ HandlerCode.doubleToString(Double.valueOf(rd.getMoney())));
		} else {
			vh.time.setText("");
			vh.phone.setText("");
			vh.number.setText("");
		}
		// Runs for every row type; a null create date prints as "null" and money is a double, so it
		// does not throw.
		Log.i("dove", rd.getCreate_date()+"==="+rd.getClient_tel()+"======="+HandlerCode.doubleToString(Double.valueOf(rd.getMoney())));
		return convertView;
	}
	class ViewHolder {
		TextView time;
		TextView phone;
		TextView number;
	}
}
