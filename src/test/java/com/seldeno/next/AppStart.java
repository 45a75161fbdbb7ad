/*
 * Drives the app from its launcher activity through every activity it starts, printing each
 * screen's visible text and saving a PNG of it, while a separate server process answers its
 * requests. main starts that process and waits until its log shows it listening. It then runs
 * Launch through JUnitCore so Robolectric sets up the Android environment, stops the process, and
 * exits with 0 or 1. Launch.start builds each started activity, lets the main looper run for a
 * while and records the screen. When nothing new has started but a text 男 is on screen, it taps
 * that text to go on.
 */
package com.seldeno.next;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as Android would, under Robolectric, against the replacement backend
 * of stubs/server (started on 127.0.0.1:8765, the app's api_base_url, and stopped after).
 * Prints each screen's visible text and saves a screenshot of it under target/start/.
 * Run with: mvn -q -Pstart test -DskipTests
 */
public class AppStart {

    public static void main(String[] args) throws Exception {
        // start.dir overrides the output directory; show reads the same property, so screenshots
        // land beside server.log.
        File out = new File(System.getProperty("start.dir", "target/start"));
        out.mkdirs();
        File log = new File(out, "server.log");
        // The JDK's own java launcher runs the server's single source file directly, with port and
        // data directory as arguments. All of its output, errors included, goes to server.log,
        // which the wait loop below reads.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/BackendServer.java", "8765", "stubs/server/data")
                .redirectErrorStream(true).redirectOutput(log).start();
        Result result;
        try {
            // Ready once it has printed its address; fails if it quits (e.g. the port is taken).
            while (!new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("BackendServer on")) {
                if (!server.isAlive()) throw new IllegalStateException("BackendServer did not start, see " + log);
                Thread.sleep(100);
            }
            // Only the nested Launch class is run; JUnitCore collects failures in the Result
            // instead of throwing them.
            result = JUnitCore.runClasses(Launch.class);
        } finally {
            // destroy runs even when the wait or the run throws, so the server process never
            // outlives main.
            server.destroy();
        }
        for (Failure f : result.getFailures()) System.out.println(f.getTrace());
        System.out.println(result.wasSuccessful() ? "Start done; screenshots and server.log in " + out : "Start failed");
        // The exit status is 0 only when the launch test passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The launch itself, as a Robolectric test class (run only by AppStart.main). */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Launch {

        @Test
        public void start() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // The user taps Allow on the phone-state request.
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            // The launch intent names the manifest's MAIN/LAUNCHER activity; if it were null the
            // loop would not run at all.
            Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The loop continues while some activity was started. Screen numbers count from 1 and
            // prefix the screenshot names.
            for (int screen = 1; next != null; screen++) {
                // setup drives create, start, postCreate, resume and visible, so the window is
                // attached and laid out before show draws it.
                Activity activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                // Lets the splash countdown run out and network content arrive.
                next = run(4000);
                show(screen, activity);
                // The search covers the whole window, including views that are hidden or off
                // screen.
                View male = find(activity.getWindow().getDecorView(), "男");
                // A tap happens only when the screen started nothing on its own, so a screen that
                // advances by itself is never tapped.
                if (next == null && male != null) {
                    while (!male.isClickable()) male = (View) male.getParent();
                    System.out.println("-> tap 男");
                    male.performClick();
                    // If the tap started an activity, the loop shows it next; if not, next stays
                    // null and the loop ends.
                    next = run(4000);
                }
            }
        }

        /** Runs the main looper for up to millis of real time; returns the next activity started, if any. */
        private static Intent run(long millis) throws InterruptedException {
            Application app = RuntimeEnvironment.getApplication();
            // Each pass idles the main looper, checks for a started activity, then sleeps 100 ms
            // of real time so background threads such as network calls can finish and post back.
            // With 4000 ms this is about 40 passes.
            for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(100)) {
                shadowOf(Looper.getMainLooper()).idle();
                // getNextStartedActivity removes the intent it returns, so each start is handled
                // once.
                Intent started = shadowOf(app).getNextStartedActivity();
                if (started != null) return started;
            }
            return null;
        }

        private static void show(int screen, Activity activity) throws Exception {
            // Names sort in screen order; for example, screen 2 showing an activity class Foo is
            // saved as 2-Foo.png.
            String name = screen + "-" + activity.getClass().getSimpleName();
            System.out.println("== Screen " + name);
            printTexts(activity.getWindow().getDecorView());
            View decor = activity.getWindow().getDecorView();
            // The bitmap takes the decor's laid-out size. The 360×640 dp xhdpi qualifiers make the
            // screen 720×1280 px, and native graphics mode lets draw render real pixels.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File file = new File(System.getProperty("start.dir", "target/start"), name + ".png");
            try (OutputStream o = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            System.out.println("   screenshot " + file);
        }

        private static void printTexts(View v) {
            Rect r = new Rect();
            // A hidden or fully off-screen view returns before its children are visited, so its
            // whole subtree is skipped.
            if (!v.isShown() || !v.getGlobalVisibleRect(r)) return;
            // Text counts as visible when at least half a line of it is on screen.
            if (v instanceof TextView && r.height() >= ((TextView) v).getLineHeight() / 2) {
                TextView t = (TextView) v;
                // Empty text prints the hint in brackets instead; a view with neither text nor
                // hint prints nothing.
                if (t.getText().length() > 0) System.out.println("   " + t.getText());
                else if (t.getHint() != null) System.out.println("   [" + t.getHint() + "]");
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
            }
        }

        private static View find(View v, String text) {
            // contentEquals compares the characters of any CharSequence, so styled text still
            // matches. The match must be exact, not a substring.
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
            if (v instanceof ViewGroup) {
                // Depth-first search in child order: the first match wins, and null comes back
                // when no text view matches.
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    View found = find(((ViewGroup) v).getChildAt(i), text);
                    if (found != null) return found;
                }
            }
            return null;
        }
    }
}
