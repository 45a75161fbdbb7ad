/*
 * Tests of AppDetailActivity against TestBackend. A failing first request shows the connection
 * error tip and hides the content; tapping the tip asks again, and the second answer fills in the
 * name, the info line and the description. The action button follows the install state of the
 * package, and it is refreshed by an APP_ADD_EVENT posted on RxBus.
 */
package com.seldeno.next.search.other.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.TestBackend;
import com.seldeno.next.common.baserx.RxBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.seldeno.next.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppDetailActivityTest {
    private final TestBackend backend = TestBackend.start();

    @After
    public void tearDown() {
        backend.stop();
    }

    private String text(AppDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void failedRequestOffersReloadThenShowsTheAppAndItsButton() {
        backend.fail("app/detail");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class)
                .putExtra("packageName", "com.d").putExtra("source", "s").putExtra("classCode", "k");
        final AppDetailActivity activity = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
        // The error text appears only after the failed request's answer is handled, so the test
        // waits for it.
        waitFor(() -> text(activity, R.id.loading_tip_text).equals(activity.getString(R.string.connect_error)));
        assertEquals(View.GONE, activity.findViewById(R.id.app_detail_content).getVisibility());

        backend.on("app/detail", "{\"name\":\"Demo\",\"size\":\"12.5\",\"versionName\":\"2.0\",\"description\":\"Hi\","
                + "\"downloadUrl\":\"http://127.0.0.1/d.apk\"}");
        // Tapping the tip retries with the new answer now registered.
        activity.findViewById(R.id.app_detail_tip).performClick();
        waitFor(() -> activity.findViewById(R.id.app_detail_content).getVisibility() == View.VISIBLE);
        // The retry is the second recorded request, and its query carries only the package name.
        assertEquals("/app/detail?packageName=com.d", backend.requests().get(1));
        assertEquals("Demo", text(activity, R.id.app_detail_name));
        // The info line joins size + "MB | 版本 " + versionName.
        assertEquals("12.5MB | 版本 2.0", text(activity, R.id.app_detail_info));
        assertEquals("Hi", text(activity, R.id.app_detail_desc));
        // The button shows the download label while the package is not installed.
        waitFor(() -> text(activity, R.id.app_detail_btn).equals("下载"));

        PackageInfo info = new PackageInfo();
        info.packageName = "com.d";
        // The package is installed in the shadow package manager before the event is posted, so
        // the activity finds it when it re-checks.
        shadowOf(activity.getPackageManager()).installPackage(info);
        RxBus.getInstance().post("APP_ADD_EVENT", "com.d");
        waitFor(() -> text(activity, R.id.app_detail_btn).equals("打开"));
    }
}
