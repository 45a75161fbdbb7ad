/*
 * First-launch screen with two buttons sharing one click handler. A tap stores the chosen button's
 * text and a flag marking the guide as done, then opens HomeActivity asking it to load the user's
 * chosen channels, and closes itself.
 */
package com.seldeno.next.guide.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.ui.HomeActivity;

/**
 * 首次启动的引导页：选择性别后进入首页，以后启动不再出现
 */
public class SexChooseActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_activity_sex_choose);
        findViewById(R.id.btn_sex_male).setOnClickListener(this);
        findViewById(R.id.btn_sex_female).setOnClickListener(this);
    }

    /**
     * The stored sex value is the button's displayed text, so it depends on the layout's labels
     * and the current language.
     */
    @Override
    public void onClick(View v) {
        // 记下所选的“男”或“女”
        PrefsUtil.getInstance().putString("sp_user_choose_sex", ((TextView) v).getText().toString());
        PrefsUtil.getInstance().putBoolean("sp_had_guide_choose_channel", true);
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("loadUserChooseChannel", true);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from the home screen does not
        // return here.
        finish();
    }
}
