// Stand-in for the Alibaba auth SDK's CallbackContext: the stand-in starts no login or auth
// screens, so no activity result is ever its own.
package com.ali.auth.third.ui.context;

import android.app.Activity;
import android.content.Intent;

public class CallbackContext {
    private CallbackContext() {
    }

    /** Returns whether the result belonged to the SDK: never here. */
    public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
