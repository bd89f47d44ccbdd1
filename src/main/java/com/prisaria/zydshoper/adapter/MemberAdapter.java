/*
 * Shows members as rows with a radio button and keeps a single selection. Tapping a row stores its
 * position and uid, then redraws the list so only that row's button is checked. The list is held
 * by reference and must not be null, since getCount reads its size.
 */
package com.prisaria.zydshoper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.bean.Member_list;

import java.util.List;

/**
 * 可选的推广商家列表，点击一行即选中它，parent_id为选中商家的uid
 */
public class MemberAdapter extends BaseAdapter {

    private Context mContext;
    private List<Member_list.ListBean> list;
    /** 选中商家的uid，未选时为空串 */
    public String parent_id = "";
    /**
     * Position of the chosen row; -1 means none, so no button is checked.
     */
    private int selected = -1;

    public MemberAdapter(Context mContext, List<Member_list.ListBean> list) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Rows are recycled: a new row is inflated once and its views are cached in a ViewHolder,
        // and later calls reuse the holder from the tag.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_member, parent, false);
            vh.rb = (RadioButton) convertView.findViewById(R.id.rb_member);
            vh.name = (TextView) convertView.findViewById(R.id.tv_member_name);
            vh.tel = (TextView) convertView.findViewById(R.id.tv_member_tel);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final Member_list.ListBean mb = list.get(position);
        vh.name.setText(mb.getName());
        vh.tel.setText(mb.getTel());
        // Set on every bind because a recycled row may have shown the checked item before.
        vh.rb.setChecked(position == selected);
        // Attached again on each bind so the listener captures this row's current position and
        // item; for example, tapping row 2 sets selected to 2 and parent_id to that item's uid.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = position;
                parent_id = mb.getUid();
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class ViewHolder {
        RadioButton rb;
        TextView name;
        TextView tel;
    }
}
