/*
 * Shows one page per data item in a ViewPager that fills the frame, and can advance one page per
 * interval, wrapping from the last page to the first. setPages must run before
 * setOnPageShowListener and startTurning, since both read the pages list that setPages fills. The
 * turning timer is cancelled when the view leaves the window.
 */
package com.seldeno.next.common.commonwidget.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 翻页轮播控件：每页一条数据，多于一页时定时翻到下一页
 */
public class CustomBanner<T> extends FrameLayout {

    /**
     * Builds the page view for one item of the data list; setPages calls it once per item, so
     * every page view is created up front and then reused.
     */
    public interface ViewCreator<T> {
        View createView(Context context, int position, T data);
    }

    public interface OnPageShowListener {
        void onPageShow(int position, View page);
    }

    private final ViewPager pager;
    /**
     * Holds every page view in data order; the adapter hands these same instances to the pager
     * instead of creating views on demand.
     */
    private final List<View> pages = new ArrayList<>();
    /**
     * Delay between turns in milliseconds, set by startTurning and read each time turnTask
     * re-posts itself.
     */
    private long interval;
    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            // Advances one page and wraps after the last: with 3 pages, item 2 becomes (2 + 1) % 3
            // = 0.
            pager.setCurrentItem((pager.getCurrentItem() + 1) % pages.size());
            // Re-posts itself so turning continues until onDetachedFromWindow removes it.
            postDelayed(this, interval);
        }
    };

    public CustomBanner(Context context) {
        super(context);
        pager = new ViewPager(context);
        addView(pager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public CustomBanner<T> setPages(ViewCreator<T> creator, List<T> data) {
        for (int i = 0; i < data.size(); i++) {
            pages.add(creator.createView(getContext(), i, data.get(i)));
        }
        // The adapter reads the shared pages list, so its count and views always match what
        // setPages built.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The item objects are the page views themselves, as returned by instantiateItem,
                // so an identity check is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Attaches the prebuilt view; destroyItem detaches it again, so the same view can
                // be reattached when the pager scrolls back to it.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        return this;
    }

    /**
     * 当前页和之后每次翻到的页都会通知
     */
    public CustomBanner<T> setOnPageShowListener(final OnPageShowListener listener) {
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                listener.onPageShow(position, pages.get(position));
            }
        });
        // Reports the page already showing, since onPageSelected fires only on later page changes.
        listener.onPageShow(pager.getCurrentItem(), pages.get(pager.getCurrentItem()));
        return this;
    }

    public void startTurning(long intervalMs) {
        interval = intervalMs;
        // With zero or one page there is nothing to turn to, so no timer is posted.
        if (pages.size() > 1) {
            postDelayed(turnTask, intervalMs);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-reposting task so it no longer runs once the view is detached.
        removeCallbacks(turnTask);
        super.onDetachedFromWindow();
    }
}
