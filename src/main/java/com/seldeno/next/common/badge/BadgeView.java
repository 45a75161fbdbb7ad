/*
 * badgeText null means hidden, and every draw re-measures the badge from the current text, padding
 * and text size, so setters only need invalidate. While dragging is true onDraw paints nothing and
 * the overlay drawable paints the badge at the finger's offset instead. Release either hides the
 * badge and reports state 5 to the listener, or redraws it in place. All sizes are kept in pixels
 * after conversion.
 */
package com.seldeno.next.common.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 角标 View：bindTarget 把目标放进一个 FrameLayout，本 View 盖在目标上，在指定的角画出圆形角标。
 * 拖动时角标画在窗口的 overlay 上，可以拖出目标范围；离开原位超过角标大小的两倍后松手即消除。
 */
public class BadgeView extends View implements Badge {
    private View targetView;
    /**
     * null 表示隐藏；"" 显示为不带文字的小圆点
     */
    private String badgeText;
    private float padding, textSize, strokeWidth, offsetX, offsetY;
    private int textColor = Color.WHITE;
    private int backgroundColor = 0xFFE84E40;
    private int strokeColor;
    private int gravity = Gravity.TOP | Gravity.END;
    private boolean draggable;
    private OnDragStateChangedListener dragStateListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect badgeRect = new Rect();
    /**
     * True from an accepted press until release or cancel; onDraw skips the badge meanwhile so
     * only the overlay copy shows.
     */
    private boolean dragging;
    /**
     * downX and downY are the press point in this view's coordinates; dragX and dragY are the
     * finger's offset from it, reset to zero on release.
     */
    private float downX, downY, dragX, dragY;
    /**
     * This view's window position, taken at press time, so the overlay copy starts exactly over
     * the resting badge.
     */
    private final int[] location = new int[2];
    /**
     * Bounds cover the whole root view, so the dragged badge can be drawn outside the target's
     * area.
     */
    private final Drawable dragDrawable = new Drawable() {
        @Override
        public void draw(Canvas canvas) {
            drawBadge(canvas, location[0] + dragX, location[1] + dragY);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    };

    public BadgeView(Context context) {
        super(context);
        // Defaults are 5 dp padding, 11 sp text and a 1 dp corner offset, converted with the
        // current display metrics.
        padding = px(5, TypedValue.COMPLEX_UNIT_DIP);
        textSize = px(11, TypedValue.COMPLEX_UNIT_SP);
        offsetX = offsetY = px(1, TypedValue.COMPLEX_UNIT_DIP);
    }

    private float px(float value, int unit) {
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }

    private float px(float value, boolean isDp) {
        return px(value, isDp ? TypedValue.COMPLEX_UNIT_DIP : TypedValue.COMPLEX_UNIT_PX);
    }

    @Override
    public Badge bindTarget(View targetView) {
        this.targetView = targetView;
        // targetView must already be attached to a ViewGroup; a view with no parent fails here.
        ViewGroup parent = (ViewGroup) targetView.getParent();
        // A parent with exactly two children whose second is a BadgeView is taken to be a wrapper
        // from an earlier bind, so only the old badge is removed and the wrapper is reused.
        if (parent.getChildCount() == 2 && parent.getChildAt(1) instanceof BadgeView) {
            // 目标已经有角标：用这个替换旧的
            parent.removeViewAt(1);
        } else {
            FrameLayout container = new FrameLayout(getContext());
            // The wrapper takes the target's index and layout params so it fills the same slot,
            // and the target then fills the wrapper.
            int index = parent.indexOfChild(targetView);
            ViewGroup.LayoutParams params = targetView.getLayoutParams();
            parent.removeView(targetView);
            parent.addView(container, index, params);
            container.addView(targetView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            parent = container;
        }
        // Added last so it sits above the target in drawing order and receives touches first.
        parent.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return this;
    }

    @Override
    public Badge setBadgeText(String badgeText) {
        // 正在淡出时重新设置文字：停止淡出，角标继续显示
        animate().cancel();
        // Without the cancel, a running fade's end action would call hide(false) and clear this
        // new text; alpha is reset because the fade may be part way through.
        setAlpha(1f);
        this.badgeText = badgeText;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDpValue) {
        this.padding = px(padding, isDpValue);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        textSize = px(size, isSpValue ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_PX);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeTextColor(int color) {
        textColor = color;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        backgroundColor = color;
        invalidate();
        return this;
    }

    @Override
    public Badge stroke(int color, float width, boolean isDpValue) {
        strokeColor = color;
        strokeWidth = px(width, isDpValue);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = px(offsetX, isDpValue);
        this.offsetY = px(offsetY, isDpValue);
        invalidate();
        return this;
    }

    @Override
    public Badge setDraggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    @Override
    public void setOnDragStateChangedListener(OnDragStateChangedListener listener) {
        dragStateListener = listener;
    }

    @Override
    public void hide(boolean animate) {
        // A hidden badge is not faded again. The fade ends with hide(false), which clears the text
        // and restores full alpha for the next setBadgeText.
        if (animate && badgeText != null) {
            animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
                @Override
                public void run() {
                    hide(false);
                }
            });
        } else {
            badgeText = null;
            setAlpha(1f);
            invalidate();
        }
    }

    /**
     * 只占用容器给出的大小，不撑大容器
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted size is 0, so an exact spec gives the full spec size and an at-most spec
        // gives 0; either way the view never makes the wrapper bigger than the target.
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }

    /**
     * 按文字算出角标大小（至少是圆形），再按 gravity 和偏移放到本 View 的一角
     */
    private void measureBadge() {
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // badgeText must be non-null here. Empty text drops the text height and leaves a dot of 2
        // * padding, e.g. 10 px padding makes a 20 by 20 circle.
        int height = (int) ((badgeText.isEmpty() ? 0 : fm.descent - fm.ascent) + 2 * padding);
        // Width never falls below height, so short text stays round; e.g. a height of 50 and text
        // 38 px wide with 10 px padding gives max(50, 58) = 58, a pill shape.
        int width = Math.max(height, (int) (paint.measureText(badgeText) + 2 * padding));
        Gravity.apply(gravity, width, height, new Rect(0, 0, getWidth(), getHeight()),
                (int) offsetX, (int) offsetY, badgeRect, getLayoutDirection());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (badgeText != null && !dragging) {
            drawBadge(canvas, 0, 0);
        }
    }

    private void drawBadge(Canvas canvas, float dx, float dy) {
        measureBadge();
        RectF rect = new RectF(badgeRect);
        rect.offset(dx, dy);
        float radius = rect.height() / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            canvas.drawRoundRect(rect, radius, radius, paint);
            // Back to FILL before the text, otherwise the text would be drawn as outlines at the
            // stroke width.
            paint.setStyle(Paint.Style.FILL);
        }
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The baseline offset centres the glyphs vertically; e.g. ascent -28 and descent 7 put the
        // baseline 10.5 px below the centre.
        canvas.drawText(badgeText, rect.centerX(), rect.centerY() - (fm.ascent + fm.descent) / 2, paint);
    }

    /**
     * 只接住落在角标上的按下，其余触摸交给目标
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on DOWN leaves the whole gesture to the views underneath, so the
                // target still gets presses outside the badge.
                if (!draggable || badgeText == null) {
                    return false;
                }
                measureBadge();
                if (!badgeRect.contains((int) event.getX(), (int) event.getY())) {
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                downX = event.getX();
                downY = event.getY();
                getLocationInWindow(location);
                View root = getRootView();
                dragDrawable.setBounds(0, 0, root.getWidth(), root.getHeight());
                // From here the overlay copy draws the badge; the invalidate below clears the
                // resting one because dragging is now true.
                root.getOverlay().add(dragDrawable);
                dragging = true;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                dragX = event.getX() - downX;
                dragY = event.getY() - downY;
                dragDrawable.invalidateSelf();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getRootView().getOverlay().remove(dragDrawable);
                dragging = false;
                // Only a real UP can dismiss, and CANCEL always puts the badge back. E.g. a 40 px
                // badge needs more than 80 px of travel, so a drag of 60 by 60 (about 85 px)
                // dismisses it.
                boolean dismissed = event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.hypot(dragX, dragY) > 2 * Math.max(badgeRect.width(), badgeRect.height());
                dragX = dragY = 0;
                if (dismissed) {
                    hide(false);
                    if (dragStateListener != null) {
                        dragStateListener.onDragStateChanged(5, this, targetView);
                    }
                } else {
                    invalidate();
                }
                break;
        }
        return true;
    }
}
