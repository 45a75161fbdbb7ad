/*
 * Title bar that inflates its layout into itself, holding a back arrow and a title text view.
 */
package com.seldeno.next.common.commonwidget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldeno.next.R;

/**
 * 通用标题栏：返回箭头和标题
 */
public class NormalTitleBar extends LinearLayout {
    private final View back;
    private final TextView title;

    public NormalTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.layout_normal_title_bar, this);
        back = findViewById(R.id.title_bar_back);
        title = (TextView) findViewById(R.id.title_bar_title);
    }

    /**
     * 点击返回箭头关闭该页面
     */
    public void backClickFinish(final Activity activity) {
        // Until this is called the back arrow has no click listener; the listener keeps a
        // reference to the activity for as long as the bar exists.
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    public void setTitleText(String text) {
        title.setText(text);
    }
}
