/*
 * Lists SendP_History records in the item_pinfo layout. Each row shows the create date, name, tel
 * and current_pscore, with the score formatted by HandlerCode.doubleToString. Rows have no click
 * handling, and getList and setList expose the backing list without refreshing the view.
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
import com.prisaria.zydshoper.bean.SendP_History;
import com.prisaria.zydshoper.utils.HandlerCode;

import java.util.List;

//会员积分列表
public class SendPListAdapter extends BaseAdapter {

    private Context mContxt = null;
    private List<SendP_History> list;

    public SendPListAdapter(Context mContxt, List<SendP_History> list) {
        this.mContxt = mContxt;
        this.list = list;
    }

    @Override
    public int getCount() {
        Log.i("dove", "积分条数：" + list.size());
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            // Each holder field points to a view whose id differs from its own name: name shows in
            // tv_item_count, uid in tv_item_money and count in tv_item_type.
            convertView = LayoutInflater.from(mContxt).inflate(R.layout.item_pinfo, null);
            vh.time = (TextView) convertView.findViewById(R.id.tv_item_time);
            vh.name = (TextView) convertView.findViewById(R.id.tv_item_count);
            vh.uid = (TextView) convertView.findViewById(R.id.tv_item_money);
            vh.count = (TextView) convertView.findViewById(R.id.tv_item_type);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final SendP_History rd = list.get(position);
        Log.i("dove", rd.toString());
        vh.time.setText(rd.getCreate_date()+"");
        // Double.valueOf converts getCurrent_pscore() before formatting. If that value is a String
        // that is not a number, this throws during binding.
        vh.count.setText(HandlerCode.doubleToString(Double.valueOf(rd.getCurrent_pscore()))+"");
        vh.name.setText(rd.getName()+"");
        // The tel goes into the holder field named uid.
        vh.uid.setText(rd.getTel());
        return convertView;
    }

    class ViewHolder {
        TextView time;
        TextView uid;
        TextView count;
        TextView name;
    }

    public List<SendP_History> getList() {
        return list;
    }

    public void setList(List<SendP_History> list) {
        // Swaps the list reference only; the caller must then call notifyDataSetChanged.
        this.list = list;
    }
}
