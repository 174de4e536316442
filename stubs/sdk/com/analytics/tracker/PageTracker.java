// Stand-in for the page tracker's PageTracker: no analytics service here, so it only logs which
// page (the context's class) comes to the front and leaves it.
package com.analytics.tracker;

import android.content.Context;
import android.util.Log;

public class PageTracker {
    private static final String TAG = "PageTracker";

    private PageTracker() {
    }

    public static void onResume(Context context) {
        Log.d(TAG, "page start: " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "page end: " + context.getClass().getSimpleName());
    }
}
