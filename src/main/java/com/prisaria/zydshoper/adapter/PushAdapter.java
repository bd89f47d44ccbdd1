/*
 * Fills a ListView with Members.ListBean entries. Each row shows phone, name, creation date and
 * cScore as text, plus an avatar that Picasso loads from HandlerCode.getImage joined with the
 * member's image name. Rows come from the pushadapter layout and are reused through a ViewHolder
 * stored in the view's tag. setList swaps the data without refreshing the list.
 */
package com.prisaria.zydshoper.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.bean.Members;
import com.prisaria.zydshoper.image.CircularImage;
import com.prisaria.zydshoper.utils.HandlerCode;

import java.util.List;

public class PushAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Must be non-null: getCount calls size on it without a check.
	 */
	private List<Members.ListBean> list;
	public PushAdapter(Context mContext, List<Members.ListBean> list) {
		super();
		this.mContext = mContext;
		this.list = list;
	}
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.pushadapter, null);
			viewHolder.ci_push_image = (CircularImage) convertView.findViewById(R.id.ci_push_image);
			viewHolder.tv_push_id = (TextView) convertView.findViewById(R.id.tv_push_id);
			viewHolder.tv_push_name=(TextView) convertView.findViewById(R.id.tv_push_name);
			viewHolder.tv_push_time=(TextView) convertView.findViewById(R.id.tv_push_time);
			viewHolder.tv_push_zong=(TextView) convertView.findViewById(R.id.tv_push_zong);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row keeps its holder in the tag, and every field below is overwritten, so
			// no stale text or image remains.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Unlike the other adapters, values reach setText without a "" prefix, so they are used as
		// the getters return them. A null text leaves the TextView empty.
		viewHolder.tv_push_id.setText(list.get(position).getTel());
		// The logo shows while the avatar loads and again if loading fails. Loading into a
		// recycled ImageView replaces the request made for its previous row.
		Picasso.with(mContext).load(HandlerCode.getImage+list.get(position).getImgName()).placeholder(R.mipmap.logo)
				.error(R.mipmap.logo).into(viewHolder.ci_push_image);
		viewHolder.tv_push_name.setText(list.get(position).getName());
		viewHolder.tv_push_time.setText(list.get(position).getCreateDate());
		viewHolder.tv_push_zong.setText(list.get(position).getcScore());
		Log.i("sss", "推广时间："+list.get(position).getCreateDate());
		return convertView;
	}
	class ViewHolder{
		CircularImage ci_push_image;//头像；
		TextView tv_push_id;//用户ID；
		TextView tv_push_name;//用户姓名；
		TextView tv_push_time;//推广时间；
		TextView tv_push_zong;//总积分；
	}
	public List<Members.ListBean> getList() {
		return list;
	}
	public void setList(List<Members.ListBean> list) {
		// The caller must call notifyDataSetChanged afterwards for the new list to appear.
		this.list = list;
	}
}
