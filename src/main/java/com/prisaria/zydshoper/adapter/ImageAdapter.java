/*
 * Backs a RecyclerView that shows the images at a list of file paths, followed by one extra
 * trailing cell that shows the li_img_take layout instead. getItemCount reports one more than the
 * path count, and onBindViewHolder picks the extra cell by testing position == size. Every cell,
 * the extra one included, passes its position to the callback set through setOnItemClick. The
 * handler therefore tells the extra cell apart by comparing the position with the list size.
 */
package com.prisaria.zydshoper.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prisaria.zydshoper.R;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.BookShowViewHolder> {
    /**
     * Never null: both the constructor and setmDataList replace null with an empty list.
     */
    private List<String> mDataList;
    private Context mContext;

    public ImageAdapter(List<String> mDataList, Context context) {
        this.mDataList = mDataList;
        this.mContext = context;
        if (mDataList == null) {
            this.mDataList = new ArrayList<>();
        }
    }

    @Override
    public BookShowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_image, parent, false);
        return new BookShowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BookShowViewHolder holder, final int position) {
        // With 3 paths the adapter reports 4 items. Positions 0–2 show images, and position 3
        // shows li_img_take.
        if (position == mDataList.size()) {
            holder.iv_item.setVisibility(View.GONE);
            holder.li_img_take.setVisibility(View.VISIBLE);
        } else {
            holder.iv_item.setVisibility(View.VISIBLE);
            holder.li_img_take.setVisibility(View.GONE);
            String su = mDataList.get(position);
            // The whole file is decoded again on every bind. decodeFile gives null for an
            // unreadable path, which leaves the ImageView blank.
            Bitmap bitmap = BitmapFactory.decodeFile(su);
            holder.iv_item.setImageBitmap(bitmap);
        }

        //设置监听
        Log.i("dove", position + "-" + mDataList.size());
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnItemClick must be called before any cell is tapped, because myCallback is
                // used here without a null check.
                myCallback.onSuccess(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The +1 is the trailing extra cell, so an empty list still reports one item.
        return mDataList.size() + 1;
    }

    class BookShowViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_item;
        private LinearLayout li_img_take;
        private View root;

        public BookShowViewHolder(View itemView) {
            super(itemView);

            //获取Item的所有控件
            iv_item = (ImageView) itemView.findViewById(R.id.item_image);
            li_img_take = (LinearLayout) itemView.findViewById(R.id.li_img_take);
            root = itemView.findViewById(R.id.item_select_user_root);

        }
    }

    public void setmDataList(List<String> mDataList) {
        // Only swaps the list. The caller must notify the adapter for the RecyclerView to rebind.
        this.mDataList = mDataList;
        if (mDataList == null) {
            this.mDataList = new ArrayList<>();
        }
    }

    /**
     * Receives the adapter position of the tapped cell, which equals the list size for the extra
     * cell.
     */
    public abstract static class ResultCallback {
        abstract public void onSuccess(int position);
    }

    private ResultCallback myCallback;

    public void setOnItemClick(ResultCallback resultCallback) {
        this.myCallback = resultCallback;
    }
}
