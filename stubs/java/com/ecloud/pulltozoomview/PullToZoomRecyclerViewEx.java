// Stand-in for PullZoomView's RecyclerView variant (com.ecloud.pulltozoomview): the header (zoom view + header view) is the list's first row and grows while the list is pulled down at its top.
package com.ecloud.pulltozoomview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

public class PullToZoomRecyclerViewEx extends PullToZoomBase<RecyclerView> {

    /** Reports the list's vertical scroll distance and the header height. */
    public interface OnScrollDistanceListener {
        void onScrollDistance(int scrolled, int max);
    }

    private FrameLayout headerContainer;
    private int headerHeight;
    private RecyclerViewHeaderAdapter<?> headerAdapter;
    private OnScrollDistanceListener scrollDistanceListener;
    private ValueAnimator shrinkAnimator;

    public PullToZoomRecyclerViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomRecyclerViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerContainer = new FrameLayout(context);
        if (mZoomView != null) {
            headerContainer.addView(mZoomView);
        }
        if (mHeaderView != null) {
            headerContainer.addView(mHeaderView);
        }
        mRootView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (scrollDistanceListener != null) {
                    scrollDistanceListener.onScrollDistance(recyclerView.computeVerticalScrollOffset(), headerHeight);
                }
            }
        });
    }

    @Override
    protected RecyclerView createRootView(Context context, AttributeSet attrs) {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        return recyclerView;
    }

    @Override
    public void handleStyledAttributes(TypedArray a) {
    }

    /** The header row goes in front of the adapter's rows (a RecyclerViewHeaderAdapter), unless hidden. */
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (headerAdapter != null) {
            headerAdapter.removeHeaderView(headerContainer);
        }
        headerAdapter = adapter instanceof RecyclerViewHeaderAdapter ? (RecyclerViewHeaderAdapter<?>) adapter : null;
        if (headerAdapter != null && !isHideHeader()) {
            headerAdapter.addHeaderView(headerContainer);
        }
        mRootView.setAdapter(adapter);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRootView.setLayoutManager(layoutManager);
    }

    public void setOnScrollDistanceListener(OnScrollDistanceListener listener) {
        scrollDistanceListener = listener;
    }

    @Override
    public void setHeaderView(View headerView) {
        if (headerView == null) {
            return;
        }
        if (mHeaderView != null) {
            headerContainer.removeView(mHeaderView);
        }
        mHeaderView = headerView;
        detach(headerView);
        headerContainer.addView(headerView);
    }

    @Override
    public void setZoomView(View zoomView) {
        if (zoomView == null) {
            return;
        }
        if (mZoomView != null) {
            headerContainer.removeView(mZoomView);
        }
        mZoomView = zoomView;
        detach(zoomView);
        headerContainer.addView(zoomView, 0);
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** A hidden header leaves the list altogether. */
    @Override
    public void setHideHeader(boolean hideHeader) {
        super.setHideHeader(hideHeader);
        if (headerAdapter != null) {
            if (hideHeader) {
                headerAdapter.removeHeaderView(headerContainer);
            } else {
                headerAdapter.addHeaderView(headerContainer);
            }
        }
    }

    public void setHeaderLayoutParams(AbsListView.LayoutParams layoutParams) {
        setHeaderViewSize(layoutParams.width, layoutParams.height);
    }

    public void setHeaderViewSize(int width, int height) {
        headerHeight = height;
        ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
        // The list keeps its own data in a row's RecyclerView.LayoutParams, so those are changed in place.
        if (lp instanceof RecyclerView.LayoutParams) {
            lp.width = width;
            lp.height = height;
        } else {
            lp = new RecyclerView.LayoutParams(width, height);
        }
        headerContainer.setLayoutParams(lp);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return headerContainer.getParent() == mRootView && !mRootView.canScrollVertically(-1);
    }

    /** newScrollValue is the (negative) pulled distance; the header grows by it and the zoom view with it. */
    @Override
    protected void pullHeaderToZoom(int newScrollValue) {
        if (shrinkAnimator != null) {
            shrinkAnimator.cancel();
        }
        if (headerHeight <= 0) {
            headerHeight = headerContainer.getHeight();
        }
        ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
        lp.height = Math.abs(newScrollValue) + headerHeight;
        headerContainer.setLayoutParams(lp);
    }

    /** Shrinks the header back to its size when the pull ends. */
    @Override
    protected void smoothScrollToTop() {
        final ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
        if (lp == null || headerHeight <= 0) {
            return;
        }
        shrinkAnimator = ValueAnimator.ofInt(lp.height, headerHeight).setDuration(200);
        shrinkAnimator.addUpdateListener(a -> {
            lp.height = (Integer) a.getAnimatedValue();
            headerContainer.setLayoutParams(lp);
        });
        shrinkAnimator.start();
    }
}
