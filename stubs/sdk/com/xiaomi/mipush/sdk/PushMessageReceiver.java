// Stand-in for the Xiaomi push SDK's PushMessageReceiver: the app's receiver extends it. MiPushClient
// sends each result or message as a broadcast to this package (action
// com.xiaomi.mipush.RECEIVE_MESSAGE) and onReceive hands it to the matching callback.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra(MiPushClient.EXTRA_KIND);
        Serializable payload = intent.getSerializableExtra(MiPushClient.EXTRA_PAYLOAD);
        if (kind == null || payload == null) {
            return;
        }
        switch (kind) {
            case MiPushClient.KIND_REGISTER:
                // A register result is both the register callback and a command result.
                onReceiveRegisterResult(context, (MiPushCommandMessage) payload);
                onCommandResult(context, (MiPushCommandMessage) payload);
                break;
            case MiPushClient.KIND_COMMAND:
                onCommandResult(context, (MiPushCommandMessage) payload);
                break;
            case MiPushClient.KIND_ARRIVED:
                onNotificationMessageArrived(context, (MiPushMessage) payload);
                break;
            case MiPushClient.KIND_CLICKED:
                onNotificationMessageClicked(context, (MiPushMessage) payload);
                break;
            case MiPushClient.KIND_PASS_THROUGH:
                onReceivePassThroughMessage(context, (MiPushMessage) payload);
                break;
            default:
                break;
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
