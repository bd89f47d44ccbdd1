/*
 * Lists Score_History records, showing each one's create date and its money formatted by
 * HandlerCode.doubleToString. Each row's "look" view opens ScoreInfoActivity and passes that row's
 * record under the extra key "user_info". getList and setList expose the backing list, and setList
 * does not refresh the view.
 */
package com.prisaria.zydshoper.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.activity.ScoreInfoActivity;
import com.prisaria.zydshoper.bean.Score_History;
import com.prisaria.zydshoper.utils.HandlerCode;

import java.util.List;

//会员积分列表
public class ScoreInfoListAdapter extends BaseAdapter {

    private Context mContxt = null;
    private List<Score_History> list;

    public ScoreInfoListAdapter(Context mContxt, List<Score_History> list) {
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
            convertView = LayoutInflater.from(mContxt).inflate(R.layout.item_cinfo, null);
            vh.time = (TextView) convertView.findViewById(R.id.tv_item_time);
            vh.velue = (TextView) convertView.findViewById(R.id.tv_item_velue);
            vh.look = (TextView) convertView.findViewById(R.id.tv_item_look);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Set to visible on every bind, so a recycled row always shows the link.
        vh.look.setVisibility(View.VISIBLE);
        final Score_History rd = list.get(position);
        Log.i("dove", rd.toString());
        vh.time.setText(rd.getCreate_date()+"");
        // Double.valueOf turns getMoney() into a Double before formatting. If getMoney() returns a
        // String, a non-numeric value throws here during binding.
        vh.velue.setText(HandlerCode.doubleToString(Double.valueOf(rd.getMoney()))+"");
        // The listener is replaced on each bind, so a recycled view always opens the record it
        // currently shows.
        vh.look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContxt, ScoreInfoActivity.class);
                // Passing rd as an extra requires Score_History to be Serializable or Parcelable.
                intent.putExtra("user_info", rd);
                mContxt.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView time;
        TextView velue;
        TextView look;
    }

    public List<Score_History> getList() {
        return list;
    }

    public void setList(List<Score_History> list) {
        // Only swaps the reference; the caller must call notifyDataSetChanged for the list to show
        // the new data.
        this.list = list;
    }
}
