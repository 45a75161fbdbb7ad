/*
 * A FrameLayout whose child 0 is a menu and child 1 is the content. The menu is laid out just left
 * of the visible area and is revealed by scrolling the whole view to a negative scrollX, where
 * -menuWidth means fully open. Horizontal drags are intercepted only when the menu is open and
 * unlocked, or when it is closed, the drag goes right and interceptTouch(true) was called.
 * onTouchEvent then follows the finger, and on release it snaps open or shut with the Scroller,
 * which computeScroll advances each frame. Open and closed changes are posted on RxBus under
 * "SLIDE_MENU_HIDDEN" with the opened flag.
 */
package com.seldeno.next.swipeback;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.seldeno.next.callback.SlideMenuControl;
import com.seldeno.next.common.baserx.RxBus;

/**
 * 左侧滑动菜单类
 */
public class SlidingMenu extends FrameLayout implements SlideMenuControl {

    /**
     * 菜单右侧留出的宽度
     */
    private int menuOffset;
    /**
     * 打开菜单标记
     */
    private boolean menuOpened = false;
    /**
     * 是否锁死菜单
     * volatile 可见性
     */
    private volatile boolean menuLocked = false;
    /**
     * 菜单View
     */
    private ViewGroup menuView;
    /**
     * 主窗体View, 内容View
     */
    private ViewGroup contentView;
    /**
     * 菜单View宽度
     */
    private int menuWidth;
    /**
     * 内容view宽度
     */
    private int contentWidth;
    /**
     * Last touch position. onTouchEvent measures each move from it and then moves it forward, so
     * dx is a per-event delta, not the distance from the press.
     */
    private int downX;
    private int downY;

    /**
     * Previous event seen by onInterceptTouchEvent, used to tell whether a move is mostly
     * horizontal.
     */
    private int lastInterceptX;
    private int lastInterceptY;

    private Scroller scroller;
    /**
     * Scroller end X last reported. computeScroll posts the menu state once for each finished
     * animation whose end differs from this value.
     */
    private int lastScrollX = 0;
    /**
     * While false, a rightward drag with the menu closed is left to the children, so a swipe
     * cannot pull the menu open.
     */
    private boolean interceptEnabled;

    /**
     * 0-1 开始打开1==完全打开动画结束
     */
    private float openProgress;

    public SlidingMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingMenu(Context context) {
        this(context,null);
    }

    /** 屏幕宽度*/
    private int screenWidth;
    private int screenHeight;

    public SlidingMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DisplayMetrics dm = new DisplayMetrics();
        Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        d.getMetrics(dm);
        //屏幕宽度
        screenWidth = dm.widthPixels;
        //屏幕高度
        screenHeight = dm.heightPixels;

        // With an offset of 0 the menu is as wide as the screen.
        menuOffset = 0;
        scroller = new Scroller(context);
        interceptEnabled = false; // 默认不拦截
    }

    /**
     * 当绘制流程遇到ViewGroup时，会调用View中onMeasure的默认实现，该默认实现，会调用此ViewGroup中所有直接子View的onMeasure方法，
     * （注：只有直接子View的onMeasure会被调用，而间接子View的onMeasure是不会被调用的，
     * 而后直接子View会继续调用它自己的直接子View的onMeasure方法，如此递归，实现整个视图树的绘制）
     * 也就是说，如果遇到ViewGroup，则会调用ViewGroup对自己的所有直接子View的onMeasure方法。
     * @param widthMeasureSpec 宽度
     * @param heightMeasureSpec 高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 首先得到 子view
        menuView = (ViewGroup) getChildAt(0);
        // Children are taken by index and cast to ViewGroup, so the layout needs a ViewGroup at
        // index 0 (menu) and at index 1 (content). Any further children are not measured here.
        contentView = (ViewGroup)  getChildAt(1);
        //获取menu宽高
        menuWidth = menuView.getLayoutParams().width = screenWidth - menuOffset;
        //获取content宽高
        contentWidth = contentView.getLayoutParams().width = screenWidth;

        // 测量子view
        // 测量子view，父类中的onMeasure
        measureChild(menuView, widthMeasureSpec, heightMeasureSpec);
        measureChild(contentView,widthMeasureSpec,heightMeasureSpec);
        // 测量自己
        int mWidth = menuWidth + contentWidth;
        // Width is menu plus content, which is two screen widths when the offset is 0. Height is
        // the screen height whatever spec the parent passes.
        int mHeight = screenHeight;
        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * 回调告诉自定义View的父容器尺寸的 左，上，右，下位置，
     * 自定义View则需在onLayout中实现对自已所有子view的左，上，右，下位置的确定，
     * 从而完成整个View树的布局完成。
     *
     * @param changed 回调告诉自定义View的父容器尺寸的 左，上，右，下位置
     * @param l 左
     * @param t 上
     * @param r 右
     * @param b 下
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //默认隐藏menuView
        menuView.layout(-menuWidth, 0, 0, screenHeight);
        // Both rectangles ignore l, t, r and b. The menu only comes into view when this view
        // scrolls to a negative scrollX, which shifts both children right.
        contentView.layout(0, 0, screenWidth, screenHeight);
    }

    /**
     * 当当前ViewGroup需要拦截(或不拦截)事件的时候，会调用此方法表明拦截或不拦截，
     * 此方法在事件分发中的作用，
     * 也就是，ViewGroup收到了事件，当ViewGroup认为自己需要处理此事件而不需要分给子View做的时候，可以返回true，表示拦截，继续后续事件交由自己处理事件，
     * 当ViewGroup认为自己无需处理此事件而需要交给子View做，则返回false，不拦截，后续事件传递，则不会再交由自己接收，而直接分发给子View处理
     * @param ev 点击事件
     * @return
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int dx = (int) ev.getX() - lastInterceptX;
                int dy = (int) ev.getY() - lastInterceptY;
                // Only moves that are more horizontal than vertical qualify. For example, dx=30
                // and dy=10 qualifies, while dx=10 and dy=30 leaves the event to the child.
                if(Math.abs(dx) > Math.abs(dy)){
                    if(menuOpened){
                        // 打开状态下需要判断菜单是否锁住
                        if(!menuLocked){
                            intercept = true;
                        }
                    }else{
                        // 关闭状态时还需要判断是否允许拦截
                        if(dx > 0){
                            // A leftward drag with the menu closed is never intercepted.
                            intercept = interceptEnabled;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            default:
                break;
        }
        // These update on every event, DOWN included, so the first MOVE is compared with the press
        // point and each later MOVE with the previous event.
        downX = x;
        downY = y;
        lastInterceptX = x;
        lastInterceptY = y;
        return intercept;
    }

    /**
     * 如果想处理当前View的事件，重写此方法，设置返回true，消耗当前事件
     * 该方法是在OnTouch监听器返回false的基础上的触发的
     * @param event 点击事件
     * @return 返回true消耗事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 计算偏移量
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) event.getX();
                int moveY = (int) event.getY();

                int dx = moveX - downX;

                if (dx < 0) {
                    //手指向左滑
                    // ①当屏幕完全显示content的时候禁止继续向左滑动
                    // ②getScrollX的取值 -menuWidth ~ -0
                    if (getScrollX() + Math.abs(dx) >= 0) {
                        // Clamps at the fully closed position instead of scrolling into a positive
                        // scrollX.
                        scrollTo(0, 0);
					    menuView.setTranslationX(0);
                    } else {
                        // With dx negative, scrollBy(-dx) raises scrollX toward 0. For example,
                        // scrollX=-300 and dx=-50 gives -250.
                        scrollBy(-dx, 0);
                        updateMenuTranslation();
                    }
                } else {
                    //手指向右滑, 也就是打开菜单
                    if (getScrollX() - dx <= -menuWidth) {
                        // Clamps at fully open, where scrollX equals -menuWidth.
                        scrollTo(-menuWidth, 0);
                        menuView.setTranslationX(0);
                    } else {
                        // With dx positive, scrollX falls. For example, menuWidth=1080,
                        // scrollX=-200 and dx=100 gives -300.
                        scrollBy(-dx, 0);
                        updateMenuTranslation();
                    }
                }
                downX = moveX;
                downY = moveY;
                // Fraction of the menu showing, from 0 when closed to 1 when open. For example,
                // scrollX=-540 with menuWidth=1080 gives 0.5.
                openProgress = Math.abs(getScrollX()) / (float)menuWidth;
                break;
            case MotionEvent.ACTION_UP:
                // Integer thresholds: with menuWidth=1080, an open menu stays open only if more
                // than 720 px is showing, and a closed menu opens once at least 360 px shows.
                boolean needOpen = false;
                if (menuOpened) {
                    if (-getScrollX() <= menuWidth * 2 / 3) {
                        //打开状态下,菜单露出不超过宽度的2/3时关闭
                        menuOpened = false;
                    } else {
                        needOpen = true;
                    }
                } else {
                    //计算滑动多长距离回弹
                    if (-getScrollX() >= menuWidth / 3) {
                        needOpen = true;
                        menuOpened = true;
                    }
                }

                if (needOpen) {
                    // Animates from the current scrollX to -menuWidth over 300 ms. The invalidate
                    // call below makes computeScroll run to advance the animation.
                    scroller.startScroll(getScrollX(), 0, -menuWidth - getScrollX(), 0, 300);
                } else {
                    //滚回关闭位置
                    scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 300);
                }
                invalidate();
                break;
            default:
                break;
        }

        // Always consumes the event, so the MOVE and UP events after a DOWN keep arriving here.
        return true;
    }

    @Override
    public void computeScroll() {
        // 当调用mScroller.startScroll后computeScrollOffset会一直返回true, 直到滚动结束
        if (scroller.computeScrollOffset()) {
            // Each frame applies the Scroller position, updates openProgress and the menu
            // parallax, and invalidates to request the next frame.
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            openProgress = Math.abs(getScrollX()) / (float)menuWidth;
            updateMenuTranslation();
            invalidate();
        } else if (lastScrollX != scroller.getCurrX()) {
            // Reached once the animation is over. It posts the current open state once per new end
            // X; jumps made with scrollTo alone don't change lastScrollX.
            lastScrollX = scroller.getCurrX();
            RxBus.getInstance().post("SLIDE_MENU_HIDDEN", menuOpened);
        }
    }

    private void updateMenuTranslation() {
        // Moves the menu by two thirds of its hidden width so it lags behind the content.
        // scrollX=-menuWidth gives 0, and with menuWidth=900 and scrollX=-300 the menu is shifted
        // 2*600/3 = 400.
        menuView.setTranslationX(2 * (menuWidth + getScrollX()) / 3);
    }

    @Override
     public void toggleMenu() {
        if (menuOpened) {
            closeMenu(true);
        } else {
            openMenu(true);
        }
    }

    @Override
     public void lockMenu(boolean locked) {
        // Only checked while the menu is open. A locked, open menu lets drags through to its
        // children.
        menuLocked = locked;
    }

    @Override
     public void interceptTouch(boolean enabled) {
        interceptEnabled = enabled;
    }

    @Override
     public void closeMenu(boolean animated) {
        if (animated) {
            // On the animated path the state is set and posted right away, before the scroll ends,
            // and computeScroll may post it again when the animation finishes.
            scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 500);
            invalidate();
        } else {
            scrollTo(0, 0);
        }
        menuOpened = false;

        RxBus.getInstance().post("SLIDE_MENU_HIDDEN", menuOpened);
    }

    @Override
     public void openMenu(boolean animated) {
        if (animated) {
            scroller.startScroll(getScrollX(), 0, -menuWidth - getScrollX(), 0, 500);
            invalidate();
        } else {
            scrollTo(-menuWidth, 0);
        }
        menuOpened = true;

        RxBus.getInstance().post("SLIDE_MENU_HIDDEN", menuOpened);
    }

    @Override
     public boolean isMenuOpened() {
        return menuOpened;
    }

}
