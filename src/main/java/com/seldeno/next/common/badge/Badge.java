/*
 * Setters return the Badge itself so calls chain, typically starting from bindTarget. Size
 * arguments take a flag telling whether the number is in dp or sp rather than raw pixels.
 */
package com.seldeno.next.common.badge;

import android.view.View;

/**
 * 角标：绑定在目标 View 的一角，显示文字或小圆点，可拖动消除
 */
public interface Badge {

    Badge bindTarget(View targetView);

    Badge setBadgeText(String badgeText);

    Badge setBadgePadding(float padding, boolean isDpValue);

    Badge setBadgeTextSize(float size, boolean isSpValue);

    Badge setBadgeTextColor(int color);

    Badge setBadgeBackgroundColor(int color);

    /**
     * Outline colour and width drawn around the badge; the flag gives the width in dp or pixels.
     */
    Badge stroke(int color, float width, boolean isDpValue);

    Badge setBadgeGravity(int gravity);

    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    Badge setDraggable(boolean draggable);

    void setOnDragStateChangedListener(OnDragStateChangedListener listener);

    /**
     * 隐藏角标，animate 为 true 时淡出；之后 setBadgeText 会重新显示
     */
    void hide(boolean animate);

    interface OnDragStateChangedListener {
        /**
         * dragState 5：拖出范围后松手，角标已消除
         */
        void onDragStateChanged(int dragState, Badge badge, View targetView);
    }
}
