/*
 * RecyclerView adapter that shows one item_select_user row per SelectUser, with its name and tel.
 * Tapping a row passes the bound position to the ResultCallback set through setOnItemClick. The
 * constructor and setmDataList both turn a null list into an empty one, so getItemCount and
 * binding never see a null list. getItem returns one lazily created SelectUser kept in mUser,
 * which does not depend on any position.
 */
package com.prisaria.zydshoper.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.bean.SelectUser;

import java.util.ArrayList;
import java.util.List;

/**
 *  RecyclerView 选择用户适配器
 */
public class SelectionUserAdapter extends
        RecyclerView.Adapter<SelectionUserAdapter.BookShowViewHolder> {

    private List<SelectUser> mDataList;
    private ResultCallback myCallback;
    private Context mContext;
    /**
     * Starts as null and is created on the first getItem call; the same instance is then returned
     * every time.
     */
    private SelectUser mUser;

    public SelectionUserAdapter(List<SelectUser> mDataList, Context mContext) {
        this.mDataList = mDataList;
        this.mContext = mContext;
        if (mDataList == null)
            this.mDataList = new ArrayList<SelectUser>();
    }


    @Override
    public BookShowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent for layout params but does not attach, as RecyclerView
        // requires.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_select_user, parent, false);
        return new BookShowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BookShowViewHolder holder, final int position) {
        SelectUser su = mDataList.get(position);
        //给holder里的item设置上数据
        holder.uname.setText(su.getName());
        holder.uid.setText(su.getTel());

        //条目的点击事件
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //通过回调的onSuccess方法传出点击的位置
                myCallback.onSuccess(position);
            }
        });
    }


    @Override
    public int getItemCount() {
        // Always at least zero, because a null list was replaced with an empty one.
        return mDataList.size();
    }

    class BookShowViewHolder extends RecyclerView.ViewHolder {

        private TextView uname;
        private TextView uid;
        private View root;

        public BookShowViewHolder(View itemView) {
            super(itemView);
            uname = (TextView) itemView.findViewById(R.id.u_id);
            uid = (TextView) itemView.findViewById(R.id.u_name);
            root = itemView.findViewById(R.id.item_select_user_root);
        }
    }

    public SelectUser getItem() {
        if (mUser == null)
            mUser = new SelectUser();
        return mUser;
    }

    /**
     * 设置数据列表
     */
    public void setmDataList(List<SelectUser> mDataList) {
        // Does not call notifyDataSetChanged; the caller must do that after swapping the list.
        this.mDataList = mDataList;
        if (mDataList == null)
            this.mDataList = new ArrayList<SelectUser>();
    }

    /**
     * Implementations receive the adapter position of the tapped row.
     */
    public abstract static class ResultCallback {
        public abstract void onSuccess(int position);
    }

    public void setOnItemClick(ResultCallback resultCallback) {
        myCallback = resultCallback;
    }
}
