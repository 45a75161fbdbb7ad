/*
 * A single no-argument callback that carries no data about what changed.
 */
package com.seldeno.next.callback;

/**
 * 频道更新后，在首页下次 onResume 时执行的通知
 */
public interface ChannelUpdateListener {
    void onUpdate();
}
