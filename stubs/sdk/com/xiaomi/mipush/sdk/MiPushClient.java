// Stand-in for the Xiaomi push SDK's MiPushClient: there is no push service, so this keeps the
// registration id, the aliases and the paused state in its own SharedPreferences and reports
// command results, and the messages a test hands to deliverMessage, to the app's
// PushMessageReceiver by a broadcast to this package.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class MiPushClient {
    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_KIND = "mipush_kind";
    static final String EXTRA_PAYLOAD = "mipush_payload";
    static final String KIND_REGISTER = "register";
    static final String KIND_COMMAND = "command";
    static final String KIND_ARRIVED = "arrived";
    static final String KIND_CLICKED = "clicked";
    static final String KIND_PASS_THROUGH = "pass_through";

    private static final String COMMAND_REGISTER = "register";
    private static final String COMMAND_SET_ALIAS = "set-alias";

    private static final String PREFS = "mipush_client";
    private static final String KEY_REG_ID = "reg_id";
    private static final String KEY_ALIASES = "aliases";
    private static final String KEY_PAUSED = "paused";

    private MiPushClient() {
    }

    /**
     * Creates the registration id on the first call and keeps it; every call reports a
     * successful "register" result with the id as its argument.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        // appId and appKey are ignored and no push server is reached. The real client registers
        // with Xiaomi's service and reports the id later; here the id is a local random value,
        // reported at once by broadcast.
        SharedPreferences prefs = prefs(context);
        String regId = prefs.getString(KEY_REG_ID, null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REG_ID, regId).commit();
        }
        send(context, KIND_REGISTER, new MiPushCommandMessage(COMMAND_REGISTER,
                Collections.singletonList(regId), ErrorCode.SUCCESS, null));
    }

    /** Null until registerPush has run. */
    public static String getRegId(Context context) {
        return prefs(context).getString(KEY_REG_ID, null);
    }

    public static void setAlias(Context context, String alias, String category) {
        SharedPreferences prefs = prefs(context);
        // The category is ignored and the result is always success, while the real call can report
        // a failure code.
        Set<String> aliases = new HashSet<>(prefs.getStringSet(KEY_ALIASES, Collections.<String>emptySet()));
        aliases.add(alias);
        prefs.edit().putStringSet(KEY_ALIASES, aliases).commit();
        send(context, KIND_COMMAND, new MiPushCommandMessage(COMMAND_SET_ALIAS,
                Collections.singletonList(alias), ErrorCode.SUCCESS, null));
    }

    public static List<String> getAllAlias(Context context) {
        return new ArrayList<>(prefs(context).getStringSet(KEY_ALIASES, Collections.<String>emptySet()));
    }

    /** While paused, messages are not delivered. */
    public static void pausePush(Context context, String category) {
        prefs(context).edit().putBoolean(KEY_PAUSED, true).commit();
    }

    public static void resumePush(Context context, String category) {
        prefs(context).edit().putBoolean(KEY_PAUSED, false).commit();
    }

    /**
     * Test entry: hands a pushed notification message to the app's receiver as arrived or, when
     * clicked is true, as clicked. Dropped while push is paused.
     */
    public static void deliverMessage(Context context, MiPushMessage message, boolean clicked) {
        if (prefs(context).getBoolean(KEY_PAUSED, false)) {
            return;
        }
        send(context, clicked ? KIND_CLICKED : KIND_ARRIVED, message);
    }

    private static void send(Context context, String kind, Serializable payload) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_KIND, kind);
        intent.putExtra(EXTRA_PAYLOAD, payload);
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
