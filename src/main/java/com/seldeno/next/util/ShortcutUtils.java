/*
 * Checks for and creates home-screen shortcuts along two paths split at Android 8.0 (API 26):
 * pinned shortcuts through ShortcutManager from there on, and the launcher's favorites provider
 * plus its install broadcast below. Both paths match shortcuts by their visible label. hasShortCut
 * therefore finds a shortcut made by sendShortcutToDesk only when that shortcut's name equals the
 * string of nameRes.
 */
package com.seldeno.next.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;

/**
 * 桌面快捷方式：8.0 起通过 ShortcutManager 固定，之前通过桌面的 INSTALL_SHORTCUT 广播
 */
public class ShortcutUtils {

    /**
     * 桌面上是否已有名为 nameRes 的快捷方式
     */
    public static boolean hasShortCut(Context context, int nameRes) {
        String name = context.getString(nameRes);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            for (ShortcutInfo info : manager.getPinnedShortcuts()) {
                // Labels are CharSequence and may carry styling; String.valueOf turns them into
                // plain strings for the equals test. getPinnedShortcuts returns only this app's
                // pinned shortcuts, so another app's shortcut with the same label is not counted.
                if (name.equals(String.valueOf(info.getShortLabel()))) {
                    return true;
                }
            }
            return false;
        }
        // Below 8.0 the launcher's favorites table is queried by exact title. When no such
        // provider is installed, ContentResolver.query returns null, and that counts as no
        // shortcut.
        Cursor cursor = context.getContentResolver().query(
                Uri.parse("content://com.android.launcher2.settings/favorites?notify=true"),
                new String[]{"title"}, "title=?", new String[]{name}, null);
        boolean has = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        return has;
    }

    /**
     * 添加打开 cls 的桌面快捷方式
     */
    public static void sendShortcutToDesk(Context context, Class<?> cls, String name, int iconRes) {
        Intent launch = new Intent(context, cls).setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The label doubles as the shortcut id, so pinning again with the same name refers to
            // the same shortcut rather than adding a second id.
            ShortcutInfo info = new ShortcutInfo.Builder(context, name)
                    .setShortLabel(name)
                    .setIcon(Icon.createWithResource(context, iconRes))
                    .setIntent(launch)
                    .build();
            // The launcher shows its own confirmation. The null callback means no notice of
            // success, and the boolean result is ignored.
            context.getSystemService(ShortcutManager.class).requestPinShortcut(info, null);
            return;
        }
        Intent add = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        add.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        add.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconRes));
        add.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        // With duplicate set to false, launchers that honour the extra do not add a second icon
        // with the same name.
        add.putExtra("duplicate", false);
        context.sendBroadcast(add);
    }
}
