/*
 * Endless image banner backed by an internal ViewPager. setData installs a new adapter with two
 * extra wrap pages, and an idle-state listener snaps off those pages. An optional
 * self-rescheduling task advances one page every three seconds. Pages fetch bitmaps on their own
 * threads into a per-view cache keyed by URL.
 */
package com.seldeno.next.common.commonwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.seldeno.next.common.commonutils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 循环轮播图：页 0 显示最后一张、页 n+1 显示第一张，停在这两页时无动画跳到对应的真实页，
 * 因此第 i 张图在第 i+1 页。图片在工作线程按地址加载。
 */
public class BannerCarouselView extends FrameLayout {
    private static final int AUTO_PLAY_DELAY = 3000;

    private final ViewPager mViewPager;
    private ArrayList<String> urls = new ArrayList<>();
    /**
     * Only read and written on the main thread, since results are put from imageView.post; it
     * grows with every distinct URL, and setData does not clear it.
     */
    private final Map<String, Bitmap> bitmaps = new HashMap<>();

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            // From page n this step moves to wrap page n+1, which the idle listener then replaces
            // with page 1.
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            postDelayed(this, AUTO_PLAY_DELAY);
        }
    };

    public BannerCarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state != ViewPager.SCROLL_STATE_IDLE) {
                    return;
                }
                int current = mViewPager.getCurrentItem();
                // For example, with 3 images, landing on page 0 jumps to page 3 and landing on
                // page 4 jumps to page 1, both without animation so the swap is not seen.
                if (current == 0) {
                    mViewPager.setCurrentItem(urls.size(), false);
                } else if (current == urls.size() + 1) {
                    mViewPager.setCurrentItem(1, false);
                }
            }
        });
    }

    /**
     * @param autoPlay 是否每 3 秒自动翻到下一张
     */
    public void setData(ArrayList<String> urls, boolean autoPlay) {
        this.urls = urls;
        mViewPager.setAdapter(new CarouselAdapter());
        // Removing first keeps repeated setData calls from stacking several timers. The pager
        // stays where the new adapter puts it, and setCurrentItem takes pager positions, so the
        // first image is item 1.
        removeCallbacks(autoPlayTask);
        if (autoPlay) {
            postDelayed(autoPlayTask, AUTO_PLAY_DELAY);
        }
    }

    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
    }

    public ViewPager getmViewPager() {
        return mViewPager;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the auto-play loop; only a later setData starts it again.
        removeCallbacks(autoPlayTask);
        super.onDetachedFromWindow();
    }

    private class CarouselAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urls.size() + 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Maps page to image, e.g. with 3 images page 0 gives (0-1+3)%3 = 2 and page 4 gives
            // (4-1+3)%3 = 0; the list must be non-empty.
            final String url = urls.get((position - 1 + urls.size()) % urls.size());
            final ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView);
            if (bitmaps.containsKey(url)) {
                imageView.setImageBitmap(bitmaps.get(url));
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = ImageLoaderUtils.getBitMapByUrl(url, getContext());
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                // A failed load caches nothing, so the page tries again when it is
                                // next instantiated.
                                if (bitmap != null) {
                                    bitmaps.put(url, bitmap);
                                    imageView.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                }).start();
            }
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
