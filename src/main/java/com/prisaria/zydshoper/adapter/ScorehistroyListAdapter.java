/*
 * Lists Money_History records in the shared item_cinfo layout, one row per record. Each row shows
 * the create date and to_money after formatting by HandlerCode.stringToString. The look view is
 * found and cached, but binding never changes it. getList and setList expose the backing list
 * without refreshing the view.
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
import com.prisaria.zydshoper.bean.Money_History;
import com.prisaria.zydshoper.utils.HandlerCode;

import java.util.List;

//会员积分列表
public class ScorehistroyListAdapter extends BaseAdapter {

    private Context mContxt = null;
    private List<Money_History> list;

    public ScorehistroyListAdapter(Context mContxt, List<Money_History> list) {
        this.mContxt = mContxt;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Logs the row count on each call.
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
        // Inflates the row only when there is no recycled view; otherwise it reuses the holder
        // stored in the tag.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(mContxt).inflate(R.layout.item_cinfo, null);
            vh.time = (TextView) convertView.findViewById(R.id.tv_item_time);
            vh.velue = (TextView) convertView.findViewById(R.id.tv_item_velue);
            vh.look = (TextView) convertView.findViewById(R.id.tv_item_look);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final Money_History rd = list.get(position);
        Log.i("dove", rd.toString());
        vh.time.setText(rd.getCreate_date()+"");
        // The trailing empty string turns the formatted value into a String for setText.
        vh.velue.setText(HandlerCode.stringToString(rd.getTo_money())+"");
        return convertView;
    }

    class ViewHolder {
        TextView time;
        TextView velue;
        TextView look;
    }

    public List<Money_History> getList() {
        return list;
    }

    public void setList(List<Money_History> list) {
        // Replaces the list reference only; notifyDataSetChanged must follow for the change to
        // show.
        this.list = list;
    }
}
