/*
 * A ListView that adds a header whose height follows a downward drag, for pull-to-refresh, and a
 * footer text that loads more when tapped or when the user pulls up to the end. While the list is
 * at its top, onTouchEvent grows or shrinks the header. On release it either holds the header at
 * the trigger height and calls onRefresh, or collapses it. Refresh and load each keep a busy flag
 * that blocks repeat calls until the caller calls stopRefresh or stopLoadMore. The view is its own
 * scroll listener, so it also checks for the end when a fling stops.
 */
package com.prisaria.zydshoper.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 头部是真正的HeaderView，所以列表位置从1开始算数据项。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    private TextView mHeaderText;
    private TextView mFooterText;
    /** 头部拉到这个高度松手即刷新 */
    private int mHeaderHeight;

    /**
     * -1 means no touch position is recorded; the end of each gesture resets it, and the next
     * event sets it again.
     */
    private float mLastY = -1;
    /** 本次手势是否向上拉过 */
    private boolean mPullUp;

    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;

    private IXListViewListener mListViewListener;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // The trigger height is 60 dp, e.g. 180 px at density 3.
        mHeaderHeight = (int) (60 * density);

        LinearLayout header = new LinearLayout(context);
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        mHeaderText.setTextColor(Color.GRAY);
        mHeaderText.setText("下拉刷新");
        // The header text starts at height 0, so the header row exists but shows nothing until it
        // is pulled.
        header.addView(mHeaderText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header);

        LinearLayout footer = new LinearLayout(context);
        mFooterText = new TextView(context);
        mFooterText.setGravity(Gravity.CENTER);
        mFooterText.setTextColor(Color.GRAY);
        mFooterText.setText("加载更多");
        mFooterText.setVisibility(View.GONE);
        mFooterText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(mFooterText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * density)));
        addFooterView(footer);

        // Calls super directly so the list listens to its own scroll state; a later
        // setOnScrollListener call on this view would replace it and stop the idle-state check.
        super.setOnScrollListener(this);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            // Disabling also collapses the header at once.
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (enable) {
            // Enabling clears any load in progress, so the footer can start a load again.
            mPullLoading = false;
            mFooterText.setText("加载更多");
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    public void stopRefresh() {
        // Does nothing unless a refresh is under way; the header then collapses to 0.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderText.setText("下拉刷新");
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterText.setText("加载更多");
        }
    }

    private int getHeaderHeight() {
        return mHeaderText.getLayoutParams().height;
    }

    /**
     * Heights below 0, which an upward drag can produce, are clamped to 0.
     */
    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderText.getLayoutParams();
        lp.height = Math.max(0, height);
        mHeaderText.setLayoutParams(lp);
    }

    private void startLoadMore() {
        // Ignored while loading is disabled or a load is already running, so taps, releases and
        // scroll stops cannot start a second onLoadMore.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterText.setText("正在加载");
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    /** 向上拉到了底部（尾部可见）时加载更多 */
    private void loadIfAtEnd() {
        // getCount includes the header and the footer, so getCount() - 1 is the footer row; this
        // holds only when the footer is in view and the gesture moved upward at some point.
        if (mPullUp && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The list may get a gesture part way through, with no ACTION_DOWN, so the first position
        // is recorded here.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPullUp = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (deltaY < 0) {
                    mPullUp = true;
                }
                // The header follows the finger only at the top of the list, and only when it is
                // already open or the finger moves down, so an upward move can shrink an open
                // header.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // 阻尼：头部只跟随手指一半的距离
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / 2));
                    // At density 3 the prompt switches to release once the header reaches 180 px,
                    // that is after about 360 px of downward drag.
                    mHeaderText.setText(getHeaderHeight() >= mHeaderHeight ? "松开刷新" : "下拉刷新");
                    // Keeps the first row at the top so the list does not scroll while the header
                    // is being pulled.
                    setSelection(0);
                }
                break;
            // Up, cancel and any other action end the gesture: a header pulled to the trigger
            // height is held there and onRefresh is called, and a shorter one collapses.
            default:
                mLastY = -1;
                if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > 0) {
                    if (getHeaderHeight() >= mHeaderHeight) {
                        mPullRefreshing = true;
                        mHeaderText.setText("正在刷新");
                        setHeaderHeight(mHeaderHeight);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                // Only a real release, not a cancel, checks whether to load more.
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    loadIfAtEnd();
                }
                break;
        }
        // super still gets every event, so normal scrolling and item clicks keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 快速滑动停止时如果已到底部也加载
        if (scrollState == SCROLL_STATE_IDLE) {
            loadIfAtEnd();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
