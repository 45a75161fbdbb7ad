/*
 * Settings screen built on BaseActivity's hooks. getLayoutId supplies the layout, initPresenter
 * does nothing, and initView sets up the title bar and an "about" row. Tapping that row logs an
 * analytics event and then opens AboutActivity.
 */
package com.seldeno.next.ui;

import android.content.Intent;
import android.view.View;

import com.seldeno.next.R;
import com.seldeno.next.common.base.BaseActivity;
import com.seldeno.next.common.commonwidget.NormalTitleBar;
import com.seldeno.next.util.AnalyticsUtil;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity {

    private NormalTitleBar titleBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        // 设置标题栏
        titleBar = (NormalTitleBar) findViewById(R.id.ntb_setting);
        titleBar.backClickFinish(this);
        // The title text comes from the setting string resource.
        titleBar.setTitleText(getResources().getString(R.string.setting));

        // 关于我们
        findViewById(R.id.ll_setting_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event is logged before the activity starts, so each tap is counted even if
                // the start fails.
                AnalyticsUtil.onEvent(mContext,"um_search_about_click_1070");

                startActivity(new Intent(mContext,AboutActivity.class));
            }
        });
    }
}
