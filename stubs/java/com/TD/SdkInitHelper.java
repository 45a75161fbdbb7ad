package com.TD;

import android.app.Activity;
import android.content.Context;

/** Stand-in for an outside SDK's set-up helper: nothing to set up; back finishes the page. */
public class SdkInitHelper {
    public static void initialize(Context context) {
    }

    public static void back(Activity activity) {
        activity.finish();
    }
}
