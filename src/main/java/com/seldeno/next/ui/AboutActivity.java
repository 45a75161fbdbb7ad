/*
 * About screen. It loads activity_about, makes the title bar's back button finish the activity,
 * sets the title from the about string, and shows a fixed version text; it has no presenter.
 */
package com.seldeno.next.ui;

import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.common.base.BaseActivity;
import com.seldeno.next.common.commonwidget.NormalTitleBar;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {
    private NormalTitleBar titleBar;
    private TextView versionText;
    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
            titleBar = (NormalTitleBar) findViewById(R.id.ntb_about);
            titleBar.backClickFinish(this);
            titleBar.setTitleText(getResources().getString(R.string.about));
            versionText = (TextView) findViewById(R.id.tv_about_version_name);
            versionText.setText("1.0.750");
    }
}
