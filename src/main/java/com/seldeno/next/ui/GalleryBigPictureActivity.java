/*
 * Full-screen picture viewer. It reads image URLs from the "urls" extra and a start position from
 * "index", and shows them in a BannerCarouselView. A single tap, found by a GestureDetector
 * attached to the carousel's pager, closes the activity.
 */
package com.seldeno.next.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.seldeno.next.R;
import com.seldeno.next.common.base.BaseActivity;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonwidget.BannerCarouselView;

import java.util.ArrayList;

/**
 * 大图显示页
 */
public class GalleryBigPictureActivity extends BaseActivity {
    private BannerCarouselView bannerView;

    GestureDetector gestureDetector;
    GestureDetector.SimpleOnGestureListener gestureListener
            = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            GalleryBigPictureActivity.this.finish();
            // Returns false after finishing, so the tap is not reported as consumed.
            return false;
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_gallery_big_picture;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        bannerView = (BannerCarouselView)findViewById(R.id.pics_pager);
        Intent intent = getIntent();
        // The sender must put an ArrayList of strings under "urls", because the cast is unchecked.
        ArrayList<String> mBanners = (ArrayList<String>)intent.getSerializableExtra("urls");
        LogUtils.logd("urls:"+mBanners);
        // Defaults to 0 when the extra is absent.
        int currentShowIndex = intent.getIntExtra("index",0);
        bannerView.setData(mBanners, false);
        // The incoming index is shifted by one before selection, so index 0 selects pager item 1.
        bannerView.setCurrentItem(currentShowIndex +1);

        // 加一个单击手势
        gestureDetector = new GestureDetector(this, gestureListener);
        bannerView.getmViewPager().setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the pager goes to the detector. When the detector returns false,
                // the pager's own touch handling still runs, so swiping keeps working.
                return gestureDetector.onTouchEvent(event);
            }
        });
    }
}
