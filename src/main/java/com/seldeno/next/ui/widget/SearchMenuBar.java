/*
 * Bottom bar for a web page with back, refresh and share buttons, inflated from its layout in the
 * constructor. Taps go to the SearchMenuClickListener set through setOnMenuClickCallback. The
 * refresh tap also starts the spin animation, which the owner stops by calling onBtnRefresh with
 * false.
 */
package com.seldeno.next.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;

import com.seldeno.next.R;
import com.seldeno.next.callback.SearchMenuClickListener;

/**
 * 网页底部菜单栏：返回、刷新、分享
 */
public class SearchMenuBar extends LinearLayout implements View.OnClickListener {
    private final View refreshBtn;
    private SearchMenuClickListener menuClickListener;

    public SearchMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as root attaches the buttons as children, so the findViewById
        // calls below can find them.
        inflate(context, R.layout.layout_search_menu_bar, this);
        refreshBtn = findViewById(R.id.ib_index_refresh);
        refreshBtn.setOnClickListener(this);
        findViewById(R.id.ib_index_back).setOnClickListener(this);
        findViewById(R.id.ib_index_share).setOnClickListener(this);
    }

    public void setOnMenuClickCallback(SearchMenuClickListener listener) {
        menuClickListener = listener;
    }

    /**
     * 刷新按钮转动或停止
     */
    public void onBtnRefresh(int btnId, boolean isRotate) {
        // Any id other than the refresh button's is ignored.
        if (btnId == R.id.ib_index_refresh) {
            if (isRotate) {
                // Pivots at the button's center so it spins in place; each turn takes 800 ms and
                // repeats endlessly at constant speed.
                RotateAnimation rotate = new RotateAnimation(0, 360,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(800);
                rotate.setRepeatCount(Animation.INFINITE);
                rotate.setInterpolator(new LinearInterpolator());
                refreshBtn.startAnimation(rotate);
            } else {
                // clearAnimation stops the spin and returns the button to its normal state.
                refreshBtn.clearAnimation();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_index_back) {
            menuClickListener.onBackCallback();
        } else if (v == refreshBtn) {
            onBtnRefresh(R.id.ib_index_refresh, true);
            menuClickListener.onRefreshCallback();
        } else {
            menuClickListener.onShareCallback();
        }
    }
}
