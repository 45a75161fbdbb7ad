/*
 * Robolectric tests of the splash activity. On a first run its countdown opens the sex-choice
 * guide, whose choice is saved and opens the home page. On a later run a tap on the countdown
 * skips straight to home. A start after an upgrade sends the backend one install report and marks
 * the guide done. The before step grants the phone-state permission, so the app's permission check
 * for it passes.
 */
package com.seldeno.next.ui;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.TestBackend;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.guide.ui.SexChooseActivity;
import com.seldeno.next.util.BaseHttpParamUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashSet;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void allowPhoneState() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void firstRunCountsDownIntoTheGuideWhoseChoiceOpensHomeThenATapSkipsToHome() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView countdown = splash.findViewById(R.id.countdown_tv);
        // A linked set keeps each countdown label once, in the order first seen, while the wait
        // keeps polling.
        Set<String> shown = new LinkedHashSet<>();
        // Polling stops as soon as the splash has started another activity. peek leaves that
        // intent in place for the get below.
        TestBackend.waitFor(() -> {
            shown.add(countdown.getText().toString());
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        // The label is empty before the first tick, so the empty string is dropped before
        // comparing.
        shown.remove("");
        assertEquals("[3S | 跳过, 2S | 跳过, 1S | 跳过]", shown.toString());
        assertTrue(splash.isFinishing());
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(SexChooseActivity.class.getName(), guide.getComponent().getClassName());

        SexChooseActivity chooser = Robolectric.buildActivity(SexChooseActivity.class, guide).setup().get();
        chooser.findViewById(R.id.btn_sex_female).performClick();
        assertEquals("女", PrefsUtil.getInstance().getString("sp_user_choose_sex", null));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // A home page opened from the guide is told to load the channels the user chose.
        assertTrue(home.getBooleanExtra("loadUserChooseChannel", false));
        assertTrue(chooser.isFinishing());

        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        TextView skip = again.get().findViewById(R.id.countdown_tv);
        // Waiting for the 2S label shows that the countdown is running, so the tap below
        // interrupts it instead of racing its start.
        TestBackend.waitFor(() -> skip.getText().toString().startsWith("2S"));
        skip.performClick();
        home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The default of true makes this fail when the extra is missing, so a skip must send it as
        // false.
        assertFalse(home.getBooleanExtra("loadUserChooseChannel", true));
        assertTrue(again.get().isFinishing());
        // the countdown's end, a second on, opens no second home page
        long end = System.currentTimeMillis() + 2000;
        TestBackend.waitFor(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Drives the second splash to the end of its lifecycle so it does not outlive the test.
        again.pause().stop().destroy();
    }

    @Test
    public void anUpgradeIsReportedOnceAndMarksTheGuideDone() throws InterruptedException {
        TestBackend backend = TestBackend.start();
        try {
            // Storing one less than the current version code makes this start look like the first
            // one after an upgrade.
            PrefsUtil.getInstance().putInt("version_for_upgrade_download", Integer.valueOf(BaseHttpParamUtils.getAppVersionCode()) - 1);
            // Two starts after the same upgrade must give one install-complete report in all; the
            // other start is reported as an ordinary open.
            Robolectric.buildActivity(MainActivity.class).create().destroy();
            Robolectric.buildActivity(MainActivity.class).create().destroy();
            Thread.sleep(500);
            // Exactly two requests are expected, one install-complete report and one open report.
            TestBackend.waitFor(() -> backend.requests().size() == 2);
            String reports = backend.requests().toString();
            assertTrue(reports, reports.contains("event=installComplete") && reports.contains("event=open")
                    && reports.split("classCode=update_App", -1).length == 3);
            // An upgraded user also counts as having done the channel guide.
            assertTrue(PrefsUtil.getInstance().getBoolean("sp_had_guide_choose_channel", false));
        } finally {
            backend.stop();
        }
    }
}
