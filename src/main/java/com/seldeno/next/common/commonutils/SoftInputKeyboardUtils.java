/*
 * Hides the soft keyboard for a given view's window, or for whichever view has focus in an
 * activity.
 */
package com.seldeno.next.common.commonutils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具
 */
public class SoftInputKeyboardUtils {
    public static void closeSoftInputKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSoftInputKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view nothing is hidden, since there is no window token to pass.
        if (focus != null) {
            closeSoftInputKeyboard(focus, activity);
        }
    }
}
