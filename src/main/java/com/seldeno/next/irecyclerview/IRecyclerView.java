/*
 * Wraps a caller's adapter in one that adds three rows of its own: a refresh row at position 0, a
 * header container at 1 and a load-more row at the end. Pull-to-refresh resizes the refresh row
 * from touch events while the list is at its top; load more shows the last row when a scroll
 * toward the end reaches it. Collapsed rows stay 1 pixel high rather than 0. Listeners are only
 * told to load; callers end each cycle with setRefreshing(false) and setLoadMoreEnabled.
 */
package com.seldeno.next.irecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldeno.next.R;

/**
 * 纵向列表，在适配器的条目前放两行：位置 0 是下拉刷新行，位置 1 是头部行（getHeaderContainer），
 * 末尾一行显示加载更多；所以数据条目的位置减 2 才是它在适配器中的下标。
 * 在顶部下拉超过刷新行高度后松开触发 OnRefreshListener，滑到最后一条触发 OnLoadMoreListener。
 */
public class IRecyclerView extends RecyclerView {
    /**
     * The own view types sit at the bottom of the int range, and onBindViewHolder treats every
     * type above TYPE_LOAD_MORE as the wrapped adapter's, so the wrapped adapter must not use
     * these three values.
     */
    private static final int TYPE_REFRESH = Integer.MIN_VALUE;
    private static final int TYPE_HEADER = Integer.MIN_VALUE + 1;
    private static final int TYPE_LOAD_MORE = Integer.MIN_VALUE + 2;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final TextView refreshView;
    private final LinearLayout headerContainer;
    private final TextView loadMoreView;
    /**
     * 48 dp in pixels: the height of an open row and the pull distance that arms a refresh; at
     * density 3 it is 144 px.
     */
    private final int rowHeight;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    /**
     * While true, touch events skip the pull logic so a running refresh is not disturbed.
     */
    private boolean refreshing;
    private boolean loadMoreEnabled;
    /**
     * Set when load more fires and cleared by setLoadMoreEnabled, so one scroll cannot request the
     * same page twice.
     */
    private boolean loadingMore;
    /**
     * Y of the last down event, or of the last move while the list could still scroll up; the pull
     * distance is measured from here.
     */
    private float downY;

    public IRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        rowHeight = (int) (48 * getResources().getDisplayMetrics().density);
        refreshView = createRow(context);
        headerContainer = new LinearLayout(context);
        headerContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadMoreView = createRow(context);
        loadMoreView.setText(R.string.b_loading_more);
    }

    /**
     * 刷新行和加载更多行收起时保留 1 像素，列表顶部/底部的判断总能看到它们
     */
    private TextView createRow(Context context) {
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER);
        row.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return row;
    }

    private static void setRowHeight(View row, int height) {
        ViewGroup.LayoutParams params = row.getLayoutParams();
        // Heights below 1 are raised to 1, so setting 0 collapses a row without removing it.
        params.height = Math.max(1, height);
        row.setLayoutParams(params);
    }

    public LinearLayout getHeaderContainer() {
        return headerContainer;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        refreshView.setText(R.string.b_refreshing);
        setRowHeight(refreshView, refreshing ? rowHeight : 0);
        if (refreshing) {
            // Scrolls to the refresh row so the opened row is visible.
            scrollToPosition(0);
        }
    }

    /**
     * 一页加载结束时调用：收起加载更多行，enabled 为是否还有下一页
     */
    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        loadingMore = false;
        // Collapses the row whether or not more pages exist; with enabled false, onScrolled stops
        // firing load more.
        setRowHeight(loadMoreView, 0);
    }

    /**
     * 把 adapter 包在刷新行、头部行和加载更多行之间；adapter 的变化按位置加 2 转给列表
     */
    public void setIAdapter(final Adapter adapter) {
        final Adapter<ViewHolder> wrapper = new Adapter<ViewHolder>() {
            @Override
            public int getItemCount() {
                // Three extra rows: refresh, header and load more; an empty adapter still gives 3
                // items.
                return adapter.getItemCount() + 3;
            }

            @Override
            public int getItemViewType(int position) {
                // With 5 data items the count is 8: positions 0 and 1 are own rows, 7 is load
                // more, and positions 2 to 6 map to data 0 to 4.
                return position == 0 ? TYPE_REFRESH : position == 1 ? TYPE_HEADER
                        : position == getItemCount() - 1 ? TYPE_LOAD_MORE : adapter.getItemViewType(position - 2);
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = viewType == TYPE_REFRESH ? refreshView : viewType == TYPE_HEADER ? headerContainer
                        : viewType == TYPE_LOAD_MORE ? loadMoreView : null;
                // The own rows reuse the views built in the constructor instead of inflating new
                // ones; every other type is created by the wrapped adapter.
                return row == null ? adapter.onCreateViewHolder(parent, viewType) : new ViewHolder(row) {
                };
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onBindViewHolder(ViewHolder holder, int position) {
                // Own rows carry no data to bind; the rest shift back by 2 to the wrapped
                // adapter's index.
                if (holder.getItemViewType() > TYPE_LOAD_MORE) {
                    adapter.onBindViewHolder(holder, position - 2);
                }
            }
        };
        // Forwards the wrapped adapter's changes shifted by 2; an insert at data index 0 becomes
        // an insert at list position 2.
        adapter.registerAdapterDataObserver(new AdapterDataObserver() {
            @Override
            public void onChanged() {
                wrapper.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                wrapper.notifyItemRangeChanged(positionStart + 2, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                wrapper.notifyItemRangeInserted(positionStart + 2, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                wrapper.notifyItemRangeRemoved(positionStart + 2, itemCount);
            }
        });
        setAdapter(wrapper);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // The start point is recorded here because a child may consume the down event before
        // onTouchEvent sees it.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
        }
        return super.onInterceptTouchEvent(e);
    }

    /**
     * 列表在顶部时向下拖动拉开刷新行（拖动距离的一半）；松开时超过行高则刷新，否则收起
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // With no listener, or a refresh already running, only normal scrolling happens.
        if (refreshListener == null || refreshing) {
            return super.onTouchEvent(e);
        }
        // Current pull height, 1 when collapsed; read before this event changes it.
        int pulled = refreshView.getLayoutParams().height;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // While the list can still scroll up, the start point keeps moving, so the pull is
                // measured from where the top was reached.
                if (canScrollVertically(-1)) {
                    downY = e.getY();
                    break;
                }
                // Half the finger distance: 300 px down gives 150 px, which at density 3 passes
                // the 144 px row height and shows the release text.
                int height = (int) (e.getY() - downY) / 2;
                // The event is taken only once a pull has begun or the row is still open;
                // otherwise the move scrolls normally. Dragging back up shrinks the row down to
                // its 1 px minimum.
                if (height > 1 || pulled > 1) {
                    refreshView.setText(height >= rowHeight ? R.string.b_release_refresh : R.string.b_pull_refresh);
                    setRowHeight(refreshView, height);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lets RecyclerView finish its own gesture handling before the row changes.
                super.onTouchEvent(e);
                // Uses the height from before this event; a cancel never triggers a refresh, even
                // when pulled far enough.
                if (pulled >= rowHeight && e.getActionMasked() == MotionEvent.ACTION_UP) {
                    setRefreshing(true);
                    refreshListener.onRefresh();
                } else {
                    setRowHeight(refreshView, 0);
                }
                return true;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Fires when a scroll toward the end shows the last position, which is the load-more row;
        // its 1 px collapsed height keeps it countable as visible.
        if (dy > 0 && loadMoreEnabled && !loadingMore && loadMoreListener != null
                && ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() == getAdapter().getItemCount() - 1) {
            loadingMore = true;
            // Opens the load-more row before calling the listener, so it shows while the page
            // loads.
            setRowHeight(loadMoreView, rowHeight);
            loadMoreListener.onLoadMore();
        }
    }
}
