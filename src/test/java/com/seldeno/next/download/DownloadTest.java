/*
 * Exercises the download stack under Robolectric against a local TestBackend. ApkDownloadListener
 * and DownloadController queue downloads behind a confirm dialog. DownloadService fetches the file
 * and RxDownload keeps records and status flags. DownloadReporter sends report requests that the
 * backend logs, and ApkInstallerReceiver updates records as packages are added and removed.
 * Robolectric only records service starts, so each queued download needs runService. Helpers poll
 * records and logged reports, since the work finishes on other threads.
 */
package com.seldeno.next.download;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Button;

import com.google.gson.Gson;
import com.seldeno.next.R;
import com.seldeno.next.TestBackend;
import com.seldeno.next.bean.SearchMatchedBean;
import com.seldeno.next.broadcast.ApkInstallerReceiver;
import com.seldeno.next.common.baserx.RxManager;
import com.seldeno.next.rxdownload.DownloadService;
import com.seldeno.next.rxdownload.RxDownload;
import com.seldeno.next.rxdownload.entity.DownloadBean;
import com.seldeno.next.rxdownload.entity.DownloadRecord;
import com.seldeno.next.search.web.ui.ApkDownloadListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.subscribers.TestSubscriber;

import static com.seldeno.next.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Download URLs are built on this base so they match the paths stubbed in setUp.
     */
    private final String BASE = app.getString(R.string.api_base_url);
    private TestBackend backend;
    /**
     * Shared RxDownload from DownloadManager, used both to start downloads and to read records.
     */
    private RxDownload rx;

    @Before
    public void setUp() throws Exception {
        // FileProvider caches its roots statically, but every test has new folders
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Stubs two four-byte apk bodies and a report endpoint; reported() searches the logged
        // requests.
        backend = TestBackend.start().on("files/a.apk", "AAAA").on("files/b.apk", "BBBB").on("report/download", "{\"status\":200}");
        // Storage permission is granted by default; the denied test revokes it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        rx = DownloadManager.getRxDownLoad();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void runService() {
        // Runs DownloadService from the next captured start intent; it is needed after each queued
        // download or confirm, since the start alone runs nothing.
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    private void confirmDialog() {
        // Clicks confirm on the latest tip dialog; downloads wait on it before queueing.
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_dialog_confirm).performClick();
    }

    private void download(String name, String pack, String classCode) {
        // Queues a download with the file name as save and app name and source search; nothing is
        // fetched until runService.
        Observable.just(true).compose(rx.transformService(new DownloadBean.Builder(BASE + "files/" + name).setSaveName(name)
                .setAppName(name).setPackName(pack).setClassCode(classCode).setSource("search")
                .setAppReportInterface(DownloadReporter.getInstance(app)).build())).subscribe();
    }

    private List<DownloadRecord> records(boolean installed) {
        // Waits for the first list emitted, which is the current snapshot of installed or all
        // records.
        TestSubscriber<List<DownloadRecord>> t = (installed ? rx.getInstalledRecords() : rx.getTotalDownloadRecords()).test();
        waitFor(() -> t.valueCount() == 1);
        return t.values().get(0);
    }

    /** A download report whose query holds every part. */
    private boolean reported(String... parts) {
        // True when one logged request starts with /report/download and contains every part:
        // reported("event=open", "packName=com.c") needs both in the same request, and a single
        // part matches anywhere in the query.
        for (String r : backend.requests()) {
            boolean all = r.startsWith("/report/download");
            for (String part : parts) all &= r.contains(part);
            if (all) return true;
        }
        return false;
    }

    @Test
    public void webApkDownloadsToRecordAndFileThenInstallsAndReports() throws Exception {
        String url = BASE + "files/a.apk";
        final List<Integer> flags = new CopyOnWriteArrayList<>();
        // Subscribing before the start lets every flag of this URL's download be collected.
        rx.receiveDownloadStatus(url).subscribe(e -> flags.add(e.getFlag()));
        // The apk MIME type and length 4 raise the confirm dialog; the download runs only after
        // confirm and runService.
        new ApkDownloadListener(Robolectric.setupActivity(Activity.class), null)
                .onDownloadStart(url, "", "", "application/vnd.android.package-archive", 4);
        confirmDialog();
        runService();
        // Waits for the last flag, then checks the full flag order with no gaps or repeats.
        waitFor(() -> flags.contains(9995));
        assertEquals("[9990, 9991, 9992, 9995]", flags.toString());
        // The app name is the file name without .apk, and the saved file holds the backend's four
        // bytes.
        DownloadRecord record = records(false).get(0);
        assertEquals("a", record.getAppName());
        assertEquals(9995, record.getFlag());
        assertEquals("AAAA", new String(Files.readAllBytes(new File(record.getSavePath(), record.getSaveName()).toPath())));
        // Completion starts an install activity: a VIEW intent with the apk type on a content URI,
        // built through FileProvider.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        waitFor(() -> reported("event=start") && reported("event=complete"));
        // Web downloads report WEB_APP_CODE and WEB_APP_SOURCE with an empty package name.
        assertTrue(reported("event=complete", "classCode=WEB_APP_CODE", "source=WEB_APP_SOURCE", "appName=a", "packName="));
    }

    @Test
    public void deniedStorageOnWebApkLinkStartsNothingWithoutCrash() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final List<Throwable> uncaught = new ArrayList<>();
        // Routes undelivered RxJava errors into a list so a swallowed failure still fails the
        // test; reset in finally restores the default handler for later tests.
        RxJavaPlugins.setErrorHandler(uncaught::add);
        try {
            new ApkDownloadListener(Robolectric.setupActivity(Activity.class), null)
                    .onDownloadStart(BASE + "files/a.apk", "", "", "application/vnd.android.package-archive", 4);
            confirmDialog();
        } finally {
            RxJavaPlugins.reset();
        }
        assertEquals("[]", uncaught.toString());
        // With storage denied, no record is written and no service start is captured.
        assertTrue(records(false).isEmpty());
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void buttonDownloadsPausesResumesInstallsAndOpens() throws Exception {
        // A server on a free port sends the first five bytes and then stalls, so the download can
        // be paused at 50% (5 of 10 bytes).
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final CountDownLatch release = new CountDownLatch(1);
        final List<String> ranges = new CopyOnWriteArrayList<>();
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            // A request with Range gets 206 and the last five bytes; one without gets 200 and a
            // declared length of 10.
            ex.sendResponseHeaders(range == null ? 200 : 206, range == null ? 10 : 5);
            try (OutputStream out = ex.getResponseBody()) {
                out.write((range == null ? "01234" : "56789").getBytes());
                out.flush();
                // The first response writes the rest only after release or five seconds; write
                // failures fall into the ignored catch.
                if (range == null) {
                    release.await(5, TimeUnit.SECONDS);
                    out.write("56789".getBytes());
                }
            } catch (Exception ignored) {
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/c.apk";
        // Lenient Gson parses single quotes and bare keys; the file is saved under the package
        // name, as the getFile lookup with save name com.c shows.
        SearchMatchedBean bean = new Gson().fromJson("{downlink:'" + url + "',packName:'com.c',appName:'C',source:'s',classCode:'k'}", SearchMatchedBean.class);
        Activity activity = Robolectric.setupActivity(Activity.class);
        Button button = new Button(activity);
        DownloadController controller = new DownloadController(activity, bean, button, new DownloadNotifier(activity));
        // The label comes from the record state asynchronously, and a new download shows 下载.
        waitFor(() -> "下载".contentEquals(button.getText()));
        final List<Object> badges = new ArrayList<>();
        // Queueing a download posts once on RX_BUS_DOWNLOAD_ADD_BADGE.
        new RxManager().on("RX_BUS_DOWNLOAD_ADD_BADGE", badges::add);

        controller.handleClick();
        confirmDialog();
        waitFor(() -> badges.size() == 1);
        runService();
        // Five of ten bytes read 50%; a click then pauses, and the label turns to 继续.
        waitFor(() -> "50%".contentEquals(button.getText()));
        controller.handleClick();
        waitFor(() -> "继续".contentEquals(button.getText()));
        File file = rx.getFile(new DownloadBean.Builder(url).setSaveName("com.c").build());
        // The partial file keeps exactly the five bytes received before the pause.
        assertEquals(5, file.length());
        // Releasing lets the stalled first response finish before the resume.
        release.countDown();

        // Resuming needs confirm and runService again; the second request must ask for bytes=5-,
        // and the file ends as all ten bytes.
        controller.handleClick();
        confirmDialog();
        runService();
        waitFor(() -> "安装".contentEquals(button.getText()));
        assertEquals("0123456789", new String(Files.readAllBytes(file.toPath())));
        assertEquals("bytes=5-", ranges.get(1));
        server.stop(0);
        // The first notification is the completion one, and tapping it sends a VIEW intent.
        Notification done = shadowOf((NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("下载完成", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Intent.ACTION_VIEW, shadowOf(done.contentIntent).getSavedIntent().getAction());

        // With the package installed, a fresh controller on the same button shows 打开, and a click
        // reports an open event with the bean's package, class code and source.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.c";
        shadowOf(app.getPackageManager()).installPackage(info);
        new DownloadController(activity, bean, button, new DownloadNotifier(activity)).handleClick();
        waitFor(() -> "打开".contentEquals(button.getText()) && reported("event=open", "packName=com.c", "classCode=k", "source=s"));
    }

    @Test
    public void deleteRemovesRecordAndOnlyOnRequestTheFile() {
        // Each download runs to its final flag before the deletes.
        download("a.apk", "com.a", "k");
        runService();
        download("b.apk", "com.b", "k");
        runService();
        waitFor(() -> records(false).size() == 2 && records(false).get(0).getFlag() == 9995 && records(false).get(1).getFlag() == 9995);
        File a = new File(records(false).get(0).getSavePath(), "a.apk");
        // Both files share the save directory taken from record a.
        File b = new File(a.getParent(), "b.apk");
        // Deleting with false removes only the record; with true the file goes too.
        rx.deleteServiceDownload(BASE + "files/a.apk", false).subscribe();
        rx.deleteServiceDownload(BASE + "files/b.apk", true).subscribe();
        assertTrue(records(false).isEmpty());
        assertTrue(a.exists());
        assertFalse(b.exists());
    }

    @Test
    public void reusedButtonFollowsOnlyItsOwnDownload() {
        // Both controllers bind the same button id, as a recycled row would; the button then
        // follows only b, so a's completion leaves 下载 unchanged.
        Button button = new Button(app);
        button.setId(R.id.recycler_item_btn);
        Gson gson = new Gson();
        new DownloadController(app, gson.fromJson("{downlink:'" + BASE + "files/a.apk',packName:'com.a'}", SearchMatchedBean.class), button, new DownloadNotifier(app));
        new DownloadController(app, gson.fromJson("{downlink:'" + BASE + "files/b.apk',packName:'com.b'}", SearchMatchedBean.class), button, new DownloadNotifier(app));
        download("a.apk", "com.a", "k");
        runService();
        waitFor(() -> !records(false).isEmpty() && records(false).get(0).getFlag() == 9995);
        assertEquals("下载", button.getText().toString());

        // Removing the registry entry unbinds the button, so b's completion leaves the hand-set 打开
        // label alone.
        DownloadTaskRegistry.remove(R.id.recycler_item_btn);
        button.setText("打开");
        download("b.apk", "com.b", "k");
        runService();
        waitFor(() -> records(false).size() == 2 && records(false).get(1).getFlag() == 9995);
        assertEquals("打开", button.getText().toString());
    }

    @Test
    public void receiverMarksInstallsAndDropsUninstallsReportingAllButWebApps() {
        // The service never runs for these; the records alone are enough for the receiver to match
        // packages.
        download("a.apk", "com.a", "game");
        download("b.apk", "com.b", "WEB_APP_CODE");
        final List<String> refreshed = new ArrayList<>();
        new RxManager().on("RXBUS_UNINSTALL_APP_REFRESH_DETAIL", (Consumer<String>) refreshed::add);
        ApkInstallerReceiver receiver = new ApkInstallerReceiver();
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.a")));
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.b")));
        // Both package adds mark their records installed, but the install report is checked only
        // for com.a with class code game.
        waitFor(() -> records(true).size() == 2);
        waitFor(() -> reported("event=installComplete", "packName=com.a", "appName=a.apk", "classCode=game", "source=search"));

        // an update's removal is no uninstall
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.a")).putExtra(Intent.EXTRA_REPLACING, true));
        // Nothing signals completion here, so the wait polls until half a second passes, giving
        // the replacing removal time to act.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(2, records(true).size());
        assertTrue(refreshed.isEmpty());

        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.a")));
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.b")));
        // Plain removals drop both records and post each package on the refresh tag; only com.a's
        // uninstall is reported, and no report names com.b, the WEB_APP_CODE download.
        waitFor(() -> records(false).isEmpty() && refreshed.contains("com.a") && refreshed.contains("com.b")
                && reported("event=uninstall", "packName=com.a", "classCode=game"));
        assertFalse(reported("com.b"));
    }
}
