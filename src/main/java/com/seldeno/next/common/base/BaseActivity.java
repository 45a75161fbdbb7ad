/*
 * Base for screens built on a presenter/model pair. onCreate builds the shared RxManager and calls
 * the optional doAfterCreate hook. It then sets the layout and creates the presenter and model
 * reflectively from the subclass's two type arguments, before the subclass's initPresenter and
 * initView run. dispatchTouchEvent adds a left-edge swipe that finishes the screen, and onDestroy
 * disposes both the screen's and the presenter's subscriptions.
 */
package com.seldeno.next.common.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.seldeno.next.common.baserx.RxManager;
import com.seldeno.next.common.commonutils.TUtil;
import com.seldeno.next.common.commonutils.ToastUitl;

/**
 * Activity 基类：布局、Presenter/Model 的创建、RxBus 订阅管理与左边缘右滑返回
 */
public abstract class BaseActivity<T extends BasePresenter, E extends BaseModel> extends FragmentActivity {
    public T mPresenter;
    public E mModel;
    public Context mContext;
    public RxManager mRxManager;

    /**
     * Set to false through setSwipeBackEnable to pass every touch straight to the default
     * dispatch.
     */
    private boolean swipeBackEnable = true;
    /**
     * X of the ACTION_DOWN when it began inside the left edge, or -1 when the current gesture did
     * not start there; -1 also blocks the finish check on ACTION_UP.
     */
    private float swipeStartX = -1;
    private float swipeStartY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRxManager = new RxManager();
        // Runs before setContentView, so a subclass can request window features here; mRxManager
        // already exists but mPresenter, mModel and mContext are still null.
        doAfterCreate();
        setContentView(getLayoutId());
        mContext = this;
        // Index 0 and 1 are the two type arguments of the direct superclass; either field becomes
        // null if its argument is not a concrete class with a no-argument constructor.
        mPresenter = TUtil.getT(this, 0);
        mModel = TUtil.getT(this, 1);
        if (mPresenter != null) {
            // Given the context before initPresenter so the subclass can already use it there.
            mPresenter.mContext = this;
        }
        initPresenter();
        initView();
    }

    public void doAfterCreate() {
    }

    public abstract int getLayoutId();

    public abstract void initPresenter();

    public abstract void initView();

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    /**
     * 从屏幕左边缘开始、向右滑过屏幕三分之一宽度时关闭页面
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackEnable) {
            // 20 dp in pixels, e.g. 60 px at density 3; only a press at or left of this x can
            // start a swipe back.
            float edge = 20 * getResources().getDisplayMetrics().density;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    swipeStartX = ev.getX() <= edge ? ev.getX() : -1;
                    swipeStartY = ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    float dx = ev.getX() - swipeStartX;
                    // Finishes only when the press began at the edge, moved right by more than a
                    // third of the window width, and moved more horizontally than vertically. For
                    // example, width 1080 needs dx over 360, so down at (30, 500) and up at (450,
                    // 600) gives dx 420 against dy 100 and finishes.
                    if (swipeStartX >= 0 && dx > getWindow().getDecorView().getWidth() / 3f
                            && dx > Math.abs(ev.getY() - swipeStartY)) {
                        swipeStartX = -1;
                        finish();
                        // Consuming the ACTION_UP keeps it from reaching child views, so no click
                        // completes under the finishing screen.
                        return true;
                    }
                    swipeStartX = -1;
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void showLongToast(String text) {
        ToastUitl.showLong(text);
    }

    /**
     * 透明状态栏，内容延伸到状态栏下
     */
    public void setTransparentStateBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Lets content lay out under the status bar; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
            // needed for setStatusBarColor to take effect.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            // Older versions fall back to the translucent status flag.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes every RxBus listener registered through mRxManager, then lets the presenter
        // dispose its own.
        mRxManager.clear();
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
    }
}
