/*
 * Drives the search widget through Robolectric shadows and the id file in the storage directory.
 * SearchWidgetProvider broadcasts keep that file in step with widgets as they are placed, updated,
 * deleted and disabled, and they start or stop SearchWidgetService. An UPDATE_ALL broadcast
 * carrying a WidgetDataBean redraws each widget's text and icon. A tap opens HomeActivity, which
 * passes the word on. The service broadcasts a default tip word first and backend words later.
 * Results are seen only through ShadowAppWidgetManager views, started or stopped components,
 * broadcasts and the id file.
 */
package com.seldeno.next.broadcast;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.TestBackend;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.common.compressorutils.FileUtil;
import com.seldeno.next.service.widget.SearchWidgetService;
import com.seldeno.next.service.widget.bean.WidgetDataBean;
import com.seldeno.next.ui.HomeActivity;
import com.seldeno.next.util.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's widget manager: createWidgets places widgets for a provider and delivers
     * its update, and getViewFor returns the views drawn for one id.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /**
     * Reads the stored ids, each followed by '|', so three ids a, b, c read as a|b|c|.
     */
    private String ids() throws Exception {
        return FileUtil.readFile(StoragePaths.StorageDirs.dirPath, "hotNewsWidget.txt");
    }

    @Test
    public void idFileFollowsPlacingDeletingAndDisabling() throws Exception {
        SearchWidgetProvider provider = new SearchWidgetProvider();
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        // Enabling the first widget must start SearchWidgetService, seen as the next started
        // service.
        assertEquals(SearchWidgetService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Placing three widgets runs the provider's update, which must write all three ids in
        // order.
        int[] id = widgets.createWidgets(SearchWidgetProvider.class, R.layout.search_widget, 3);
        assertEquals(id[0] + "|" + id[1] + "|" + id[2] + "|", ids());
        // a periodic update resends the stored ids
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, id));
        assertEquals(id[0] + "|" + id[1] + "|" + id[2] + "|", ids());
        // a file that holds an id twice keeps the other widgets when one is deleted
        FileUtil.writeFile(StoragePaths.StorageDirs.dirPath, "hotNewsWidget.txt", id[0] + "|" + id[0] + "|" + id[1] + "|" + id[2] + "|");
        // Deleting id[1] keeps id[0] once and id[2], so the duplicated id collapses to one entry
        // rather than dropping the others.
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id[1]));
        assertEquals(id[0] + "|" + id[2] + "|", ids());

        // Disabling the last widget must remove the file and stop the service.
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertFalse(new File(StoragePaths.StorageDirs.dirPath, "hotNewsWidget.txt").exists());
        assertEquals(SearchWidgetService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** Word broadcast to two widgets; returns the last id (drawn by id: the shadow skips the provider-wide update). */
    private int drawWord(WidgetDataBean bean) {
        // Clearing the second widget's icon first means any drawable found after the broadcast was
        // set by the redraw.
        final int[] id = widgets.createWidgets(SearchWidgetProvider.class, R.layout.search_widget, 2);
        ((ImageView) widgets.getViewFor(id[1]).findViewById(R.id.iv_widget_box_icon)).setImageDrawable(null);
        // The bean travels under searchWordForService; the redraw lands asynchronously, so the
        // wait polls until the title shows in the text view.
        app.sendBroadcast(new Intent("com.seldeno.next.broadcast.UPDATE_ALL").putExtra("searchWordForService", bean));
        TestBackend.waitFor(() -> bean.getTitle().equals(((TextView) widgets.getViewFor(id[1])
                .findViewById(R.id.tv_search_widget_content)).getText().toString()));
        return id[1];
    }

    private static WidgetDataBean word(String title) {
        WidgetDataBean bean = new WidgetDataBean();
        bean.setTitle(title);
        return bean;
    }

    @Test
    public void updateAllDrawsTheWordAndFallbackIcon() {
        ImageView icon = widgets.getViewFor(drawWord(word("word"))).findViewById(R.id.iv_widget_box_icon);
        // A bean with only a title has no icon of its own, so the redraw falls back to
        // widget_icon, checked by the resource id the drawable was created from.
        assertEquals(R.mipmap.widget_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tapReachesTheSearchPaneWithTheWord() {
        PrefsUtil.getInstance().putBoolean("sp_had_guide_choose_channel", true);
        widgets.getViewFor(drawWord(word("word"))).findViewById(R.id.ll_widget_container).performClick();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // HomeActivity is built from the tap's intent; the wait peeks without consuming until it
        // starts an activity carrying the word under NewsTopicsKey.
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        TestBackend.waitFor(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && "word".equals(next.getStringExtra("NewsTopicsKey"));
        });
    }

    /**
     * Collects the title of every broadcast so far, iterating over a copy; each broadcast must
     * carry a WidgetDataBean under searchWordForService, or the cast or getTitle fails.
     */
    private List<String> broadcastWords() {
        List<String> words = new ArrayList<>();
        for (Intent i : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            words.add(((WidgetDataBean) i.getSerializableExtra("searchWordForService")).getTitle());
        }
        return words;
    }

    @Test
    public void serviceSendsTheDefaultWordThenBackendWords() throws Exception {
        // The backend answers widget/words with two words; the second broadcast must carry the
        // first, w1.
        TestBackend backend = TestBackend.start().on("widget/words", "[{\"Title\":\"w1\"},{\"Title\":\"w2\"}]");
        // startCommand(0, 1) passes no flags and start id 1.
        SearchWidgetService service = Robolectric.buildService(SearchWidgetService.class).create().startCommand(0, 1).get();
        try {
            // The first broadcast needs no backend reply and carries the widget_default_tips
            // string.
            TestBackend.waitFor(() -> broadcastWords().size() == 1);
            assertEquals(app.getString(R.string.widget_default_tips), broadcastWords().get(0));
            Thread.sleep(4000); // the next word, 5 s on, comes from the backend
            TestBackend.waitFor(() -> broadcastWords().size() == 2);
            assertEquals("w1", broadcastWords().get(1));
        } finally {
            // The service is destroyed and the backend stopped even when an assertion fails, so
            // neither keeps running into later tests.
            service.onDestroy();
            backend.stop();
        }
    }
}
