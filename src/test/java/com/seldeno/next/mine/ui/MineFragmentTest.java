/*
 * Checks MineFragment's rows and badges. A download record queued before the page exists must show
 * as a count badge on the download row. The setting row must show a 新 badge and open
 * SettingActivity when tapped. Badges are read by drawing the badge view onto a canvas and taking
 * its first text draw, which the shadow canvas records in legacy graphics mode.
 */
package com.seldeno.next.mine.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.seldeno.next.R;
import com.seldeno.next.TestBackend;
import com.seldeno.next.download.DownloadManager;
import com.seldeno.next.rxdownload.entity.DownloadBean;
import com.seldeno.next.ui.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MineFragmentTest {

    /**
     * The badge is the second child of the row's parent, added beside the row; the canvas takes
     * the row's size, and the first text drawn is the badge text.
     */
    private static String badgeText(View row) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888));
        ((ViewGroup) row.getParent()).getChildAt(1).draw(canvas);
        return shadowOf(canvas).getDrawnTextEvent(0).text;
    }

    @Test
    public void settingRowOpensSettingsAndTheBadgesShowNewAndTheDownloadCount() {
        // Queues one download to a local port so that a record exists; the service never runs, so
        // only the record matters.
        Observable.just(true).compose(DownloadManager.getRxDownLoad().transformService(
                new DownloadBean.Builder("http://127.0.0.1:1/a.apk").setSaveName("a").build())).subscribe();
        final List<Integer> records = new ArrayList<>();
        // Keeps each emitted record count; the first one is what the download badge must show.
        DownloadManager.getRxDownLoad().getTotalDownloadRecords().subscribe(list -> records.add(list.size()));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineFragment mine = new MineFragment();
        // HomeActivity asks for the badges before the page is built
        mine.setMineNewVersionBadge();
        mine.setMineDownloadNumBadge();
        // commitNow attaches the fragment synchronously, so its views can be found right after.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        View download = activity.findViewById(R.id.ll_mine_download);
        View setting = activity.findViewById(R.id.ll_mine_setting);
        // Waits until the count has arrived and the badge sits beside the download row as a second
        // child.
        TestBackend.waitFor(() -> !records.isEmpty() && ((ViewGroup) download.getParent()).getChildCount() == 2);

        assertEquals(String.valueOf(records.get(0)), badgeText(download));
        // The setting row's badge shows 新, set by setMineNewVersionBadge before the page was
        // built.
        assertEquals("新", badgeText(setting));
        setting.performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
