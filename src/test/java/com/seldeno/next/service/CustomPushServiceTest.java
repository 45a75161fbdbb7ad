/*
 * Robolectric tests that deliver custom push payloads through the push agent's message handler and
 * check what the user would see. A type 1 payload shows an overlay dialog whose confirm button
 * opens the payload's url in the web search page. A type -1 payload pins a launcher shortcut to
 * the main activity, unless a shortcut with the app name is already pinned. Anything else shows
 * nothing and pins nothing. Every delivery goes through push, so the handler's posted work has run
 * before any assertion.
 */
package com.seldeno.next.service;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.dialog.PushMessageDialog;
import com.seldeno.next.search.web.ui.WebSearchActivity;
import com.seldeno.next.ui.MainActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomPushServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates the service before each delivery, builds a message whose custom field holds the raw
     * payload string, and hands it straight to the handler, so no push network is involved.
     */
    private void push(String custom) {
        Robolectric.buildService(CustomPushService.class).create();
        UMessage msg = new UMessage();
        msg.custom = custom;
        PushAgent.getInstance(app).getMessageHandler().dealWithCustomMessage(app, msg);
        // Work the handler posts to the main thread runs only when the looper is idled; without
        // this the dialog or shortcut would not exist yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShortcutManager manager() {
        return app.getSystemService(ShortcutManager.class);
    }

    @Test
    public void typeOneShowsDialogWhoseConfirmOpensThePage() {
        push("{\"type\":1,\"title\":\"T\",\"content\":\"C\",\"url\":\"http://a.b/c\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PushMessageDialog && dialog.isShowing());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog.getWindow().getAttributes().type);
        assertEquals("T", ((TextView) dialog.findViewById(R.id.push_dialog_title)).getText().toString());
        dialog.findViewById(R.id.push_dialog_confirm).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WebSearchActivity.class.getName(), started.getComponent().getClassName());
        // The url and the push marker travel as string extras, so fromUM is the string "true", not
        // a boolean.
        assertEquals("http://a.b/c", started.getStringExtra("webUrl"));
        assertEquals("true", started.getStringExtra("fromUM"));
        // The start is recorded on the application rather than on an activity, and Android
        // requires the new-task flag to start an activity from a non-activity context.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Confirming also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void typeMinusOneAddsTheShortcut() {
        push("{\"type\":-1}");
        // get(0) fails when nothing was pinned, so this line also proves that a shortcut was
        // requested.
        ShortcutInfo info = manager().getPinnedShortcuts().get(0);
        assertEquals(app.getString(R.string.app_name), info.getShortLabel().toString());
        assertEquals(MainActivity.class.getName(), info.getIntent().getComponent().getClassName());
    }

    @Test
    public void typeMinusOneSkipsANameAlreadyOnTheDesk() {
        // The pre-pinned shortcut shares only its label with the app's own; its id and intent
        // differ. So the count staying at 1 shows that the duplicate check goes by name.
        manager().requestPinShortcut(new ShortcutInfo.Builder(app, "desk").setShortLabel(app.getString(R.string.app_name))
                .setIntent(new Intent(Intent.ACTION_MAIN)).build(), null);
        push("{\"type\":-1}");
        assertEquals(1, manager().getPinnedShortcuts().size());
    }

    @Test
    public void badMessagesDoNothing() {
        // Each malformed payload is delivered and idled on its own: text that is not JSON, an
        // unknown type, and a payload with no type at all. None of them may leave a dialog or a
        // shortcut.
        push("not json");
        push("{\"type\":5}");
        push("{\"title\":\"no type\"}");
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, manager().getPinnedShortcuts().size());
    }
}
