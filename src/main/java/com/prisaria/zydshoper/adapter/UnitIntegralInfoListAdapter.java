/*
 * Lists Unit_Integral_History records in the item_cinfo layout, showing each one's group date and
 * unit_number_date. Only two views of that layout are looked up and bound, and rows have no click
 * handling. getList and setList expose the backing list without refreshing the view.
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
import com.prisaria.zydshoper.bean.Unit_Integral_History;

import java.util.List;

//会员积分列表
public class UnitIntegralInfoListAdapter extends BaseAdapter {

    private Context mContxt = null;
    private List<Unit_Integral_History> list;

    public UnitIntegralInfoListAdapter(Context mContxt, List<Unit_Integral_History> list) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            // Only the time and value views are cached, so the layout's other views keep whatever
            // their XML defines.
            convertView = LayoutInflater.from(mContxt).inflate(R.layout.item_cinfo, null);
            vh.time = (TextView) convertView.findViewById(R.id.tv_item_time);
            vh.velue = (TextView) convertView.findViewById(R.id.tv_item_velue);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final Unit_Integral_History rd = list.get(position);
        Log.i("dove", rd.toString());
        vh.time.setText(rd.getGroup_date()+"");
        // Appending an empty string turns the value into a String, so setText never treats a
        // numeric value as a resource id.
        vh.velue.setText(rd.getUnit_number_date()+"");
        return convertView;
    }

    class ViewHolder {
        TextView time;
        TextView velue;
    }

    public List<Unit_Integral_History> getList() {
        return list;
    }

    public void setList(List<Unit_Integral_History> list) {
        // Replaces the list reference only; the view changes after notifyDataSetChanged is called.
        this.list = list;
    }
}
