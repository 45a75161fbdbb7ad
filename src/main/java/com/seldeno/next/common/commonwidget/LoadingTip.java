/*
 * State view for page loading. setLoadingTip switches between a spinner, an error image with text,
 * or hiding entirely. A click on the whole view calls the reload listener, but only in an error
 * state.
 */
package com.seldeno.next.common.commonwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldeno.next.R;

/**
 * 页面加载状态提示：加载中、网络错误、地址错误，完成时隐藏；错误状态下点击重新加载
 */
public class LoadingTip extends LinearLayout {

    public enum LoadStatus {
        loading, netError, urlError, finish
    }

    public interface onReloadListener {
        void reload();
    }

    private final ProgressBar progress;
    private final ImageView img;
    private final TextView text;
    /**
     * Starts as finish, so clicks do nothing until an error state is set.
     */
    private LoadStatus status = LoadStatus.finish;
    private onReloadListener reloadListener;

    public LoadingTip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.layout_loading_tip, this);
        progress = (ProgressBar) findViewById(R.id.loading_tip_progress);
        img = (ImageView) findViewById(R.id.loading_tip_img);
        text = (TextView) findViewById(R.id.loading_tip_text);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks while loading or finished are ignored.
                if ((status == LoadStatus.netError || status == LoadStatus.urlError) && reloadListener != null) {
                    reloadListener.reload();
                }
            }
        });
    }

    public void setLoadingTip(LoadStatus loadStatus) {
        setLoadingTip(loadStatus, null);
    }

    public void setLoadingTip(LoadStatus loadStatus, String msg) {
        status = loadStatus;
        // finish hides the whole view; every other state shows it, with the spinner only for
        // loading and the image for both errors.
        setVisibility(loadStatus == LoadStatus.finish ? GONE : VISIBLE);
        progress.setVisibility(loadStatus == LoadStatus.loading ? VISIBLE : GONE);
        img.setVisibility(loadStatus == LoadStatus.loading ? GONE : VISIBLE);
        // Text falls back by state: for example, netError with a null msg shows the net-error
        // image and connect_error text, while loading uses loading_tip_loading. A non-null msg
        // always wins.
        int defMsg = R.string.loading_tip_loading;
        if (loadStatus == LoadStatus.netError) {
            img.setImageResource(R.mipmap.loading_net_error);
            defMsg = R.string.connect_error;
        } else if (loadStatus == LoadStatus.urlError) {
            img.setImageResource(R.mipmap.loading_url_error);
            defMsg = R.string.url_error;
        }
        text.setText(msg != null ? msg : getContext().getString(defMsg));
    }

    public void setOnReloadListener(onReloadListener listener) {
        reloadListener = listener;
    }
}
