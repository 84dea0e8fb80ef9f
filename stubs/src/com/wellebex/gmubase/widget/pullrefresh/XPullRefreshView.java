package com.wellebex.gmubase.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the pull-to-refresh view of the widely copied "XListView/XScrollView" family (not served),
 * with the members the web pages call. A FrameLayout holding one content view; pulling down while the
 * content is at its top shows a header line and, when released past a threshold, calls
 * IXScrollViewListener.onRefresh until stopRefresh. Loading more on pull-up is not offered.
 */
public class XPullRefreshView extends FrameLayout {

    public interface IXScrollViewListener {
        void onRefresh();

        void onLoadMore();

        Boolean computeScrollVerticalDistance();

        void onStopRefresh();

        void onStopLoadMore();
    }

    private final TextView mHeader;
    private View mContentView;
    private IXScrollViewListener mListener;
    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable;
    private boolean mAutoLoadEnable;
    private boolean mRefreshing;
    private String mNormalText = "下拉刷新";
    private String mReadyText = "松开刷新";
    private String mRefreshingText = "正在刷新...";
    private String mRefreshTime;
    private float mDownY;
    private final int mTouchSlop;
    private final int mThreshold;

    public XPullRefreshView(Context context) {
        this(context, null);
    }

    public XPullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setVisibility(GONE);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mThreshold, Gravity.TOP));
    }

    public void setContentView(View content) {
        if (mContentView != null) {
            removeView(mContentView);
        }
        mContentView = content;
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setIXScrollViewListener(IXScrollViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
    }

    public void setAutoLoadEnable(boolean enable) {
        mAutoLoadEnable = enable;
    }

    public void setRefreshTime(String time) {
        mRefreshTime = time;
    }

    public void setRefreshText(String normalText, String readyText, String refreshingText) {
        if (normalText != null) mNormalText = normalText;
        if (readyText != null) mReadyText = readyText;
        if (refreshingText != null) mRefreshingText = refreshingText;
    }

    public void stopRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            mHeader.setVisibility(GONE);
            if (mListener != null) {
                mListener.onStopRefresh();
            }
        }
    }

    public void stopLoadMore() {
    }

    private boolean contentAtTop() {
        return mContentView == null || !mContentView.canScrollVertically(-1);
    }

    private boolean canPull() {
        return mPullRefreshEnable && !mRefreshing && contentAtTop()
                && (mListener == null || Boolean.TRUE.equals(mListener.computeScrollVerticalDistance()));
    }

    private void showHeader(String text) {
        mHeader.setText(mRefreshTime == null ? text : text + "  " + mRefreshTime);
        mHeader.setVisibility(VISIBLE);
        mHeader.bringToFront();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return ev.getY() - mDownY > mTouchSlop && canPull();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (canPull()) {
                    showHeader(dy > mThreshold ? mReadyText : mNormalText);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (canPull() && dy > mThreshold) {
                    mRefreshing = true;
                    showHeader(mRefreshingText);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else if (!mRefreshing) {
                    mHeader.setVisibility(GONE);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (!mRefreshing) {
                    mHeader.setVisibility(GONE);
                }
                return true;
            default:
                return true;
        }
    }
}
