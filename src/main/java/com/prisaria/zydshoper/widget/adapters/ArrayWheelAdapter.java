/*
 * Wraps an array for WheelView. It gives the item count, the text of an item, and a fixed text
 * size of 18 sp turned into pixels with the given context's display metrics.
 */
package com.prisaria.zydshoper.widget.adapters;

import android.content.Context;
import android.util.TypedValue;

/**
 * 滚轮的数组数据
 */
public class ArrayWheelAdapter<T> {

    private final T[] items;
    /** 文字大小(px)，默认18sp */
    private final float textSize;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
        this.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());
    }

    public int getItemsCount() {
        return items.length;
    }

    public CharSequence getItemText(int index) {
        T item = items[index];
        // A null entry shows as empty text; an index outside the array throws.
        return item == null ? "" : item.toString();
    }

    public float getTextSize() {
        return textSize;
    }
}
