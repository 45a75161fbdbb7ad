/*
 * Checks the automatic upgrade check against a local backend. No offer is made when the backend's
 * versionCode equals the installed one or when the request fails. A higher code brings a dialog
 * whose confirm button starts DownloadService.
 */
package com.seldeno.next;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.seldeno.next.rxdownload.DownloadService;
import com.seldeno.next.util.BaseHttpParamUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateManagerTest {
    private TestBackend backend;

    /** The answer of an automatic check when the backend's newest version is newest (null: the request fails). */
    private boolean check(Integer newest) {
        if (newest == null) {
            backend.fail("app/upgrade");
        } else {
            backend.on("app/upgrade", "{\"versionCode\":" + newest + ",\"versionName\":\"9.9\",\"downloadUrl\":\"http://127.0.0.1:1/new.apk\"}");
        }
        // A one-element array lets the lambda store the answer. waitFor idles the main looper
        // until the callback has run, and fails after 5 s if it never does, so the return never
        // unboxes null.
        final Boolean[] answer = {null};
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppUpdateManager.getInstance(activity).checkUpgrade(true, haveNewVer -> answer[0] = haveNewVer);
        TestBackend.waitFor(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void onlyANewerVersionIsOfferedAndConfirmingDownloadsIt() {
        backend = TestBackend.start();
        try {
            // getAppVersionCode gives the installed code as text, so code + 1 is always newer; for
            // example, 1 is answered with 2.
            int code = Integer.valueOf(BaseHttpParamUtils.getAppVersionCode());
            assertFalse(check(code));
            assertFalse(check(null));
            // Neither the equal-version check nor the failed check may leave a dialog behind.
            assertNull(ShadowDialog.getLatestDialog());

            assertTrue(check(code + 1));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.tip_dialog_confirm).performClick();
            // The confirm click is expected to have started a service, and getNextStartedService
            // returns that recorded intent.
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        } finally {
            // The backend is stopped in finally, so its port is freed even when an assertion
            // fails.
            backend.stop();
        }
    }
}
