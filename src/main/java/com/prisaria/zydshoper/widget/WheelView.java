/*
 * A custom view that draws a column of adapter texts around the selected index and changes the
 * selection as the user drags. A drag adds to scrollingOffset. Each time the offset passes half an
 * item height, the selection moves one step and the offset shifts back by a full item, so the
 * texts keep moving with the finger. Selection changes go through setCurrentItem, which notifies
 * the listeners. Text size and item height come from the adapter; with no adapter the view draws
 * only the frame lines and leaves touches to View.
 */
package com.prisaria.zydshoper.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.prisaria.zydshoper.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：显示若干项，中间一项为选中项，上下拖动切换
 */
public class WheelView extends View {

    private ArrayWheelAdapter<?> viewAdapter;
    /**
     * The measured height is sized for this many rows; drawing paints one more row past each edge.
     */
    private int visibleItems = 5;
    private int currentItem = 0;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private Paint textPaint;
    private Paint linePaint;
    /** 拖动中还未换算成选中项变化的偏移 */
    private float scrollingOffset;
    private float lastTouchY;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics()));
        linePaint = new Paint();
        linePaint.setColor(0xFFCCCCCC);
        linePaint.setStrokeWidth(2);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        viewAdapter = adapter;
        // The text size, and so the item height, comes from the adapter.
        textPaint.setTextSize(adapter.getTextSize());
        // 新数据比原来少时，选中项保持在范围内
        currentItem = Math.max(0, Math.min(currentItem, adapter.getItemsCount() - 1));
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 设置选中项，位置有变化时通知监听
     */
    public void setCurrentItem(int index) {
        // A missing adapter or an index out of range is ignored without notice.
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
            return;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Loops over a copy, so a listener may add listeners while it is being notified.
            for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                listener.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemHeight() {
        // Each row is twice the text size, e.g. 18 sp at density 3 is 54 px, which makes rows 108
        // px.
        return (int) (textPaint.getTextSize() * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for visibleItems rows plus padding, e.g. 5 × 108 = 540 px with no padding;
        // resolveSize lets a stricter parent spec win.
        int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = getItemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // 选中框
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        if (viewAdapter == null) {
            return;
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Paints one row past each edge, e.g. 5 visible rows give i from -3 to 3, so rows sliding
        // in during a drag are already drawn.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= viewAdapter.getItemsCount()) {
                continue;
            }
            // Rows shift by scrollingOffset; subtracting half of ascent plus descent centers each
            // line of text on y.
            float y = centerY + i * itemHeight + scrollingOffset;
            textPaint.setColor(i == 0 ? 0xFF222222 : 0xFFAAAAAA);
            CharSequence text = viewAdapter.getItemText(index);
            canvas.drawText(text, 0, text.length(), centerX, y - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return super.onTouchEvent(event);
        }
        int itemHeight = getItemHeight();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = y;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                scrollingOffset += y - lastTouchY;
                lastTouchY = y;
                // 下拉显示上一项，上拉显示下一项
                while (scrollingOffset > itemHeight / 2f && currentItem > 0) {
                    // With 108 px rows, a 60 px downward drag passes 54, steps to the previous
                    // item and leaves the offset at -48, so the new item sits 48 px above center
                    // and follows the finger.
                    scrollingOffset -= itemHeight;
                    setCurrentItem(currentItem - 1);
                }
                while (scrollingOffset < -itemHeight / 2f && currentItem < viewAdapter.getItemsCount() - 1) {
                    scrollingOffset += itemHeight;
                    setCurrentItem(currentItem + 1);
                }
                // At the first or last item the offset cannot go past the edge, so the texts stop
                // at the ends.
                if ((currentItem == 0 && scrollingOffset > 0)
                        || (currentItem >= viewAdapter.getItemsCount() - 1 && scrollingOffset < 0)) {
                    scrollingOffset = 0;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release the offset snaps back to 0 and leaves the current item centered;
                // there is no fling.
                scrollingOffset = 0;
                invalidate();
                break;
        }
        // Returns true so the view gets the rest of the gesture.
        return true;
    }
}
