/*
 * Receives push SDK callbacks. Arrival, pass-through and click callbacks record the message's
 * topic or alias, and a clicked notification's JSON content picks which CommonActivity screen to
 * open. Command results update the cached registration id, alias, account, topic and accept-time
 * window, then log an outcome. Every "register" result, whether it succeeded or failed, is
 * followed by binding the push alias to the logged-in user's uid, so alias binding always comes
 * after registration. The cached fields are only written and logged inside this class; nothing
 * here reads them back for other work.
 */
package com.brilazo.daguzhe.mipush;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.brilazo.common.util.LogUtils;
import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.activitys.CommonActivity;
import com.brilazo.user.UserInfoHelper;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MiMessageReceiver extends PushMessageReceiver {
    /**
     * Registration id from the latest successful register result, written by both onCommandResult
     * and onReceivePassThroughMessage's sibling onReceiveRegisterResult.
     */
    private String mRegId;
    private String mTopic;
    private String mAlias;
    private String mAccount;
    /**
     * Start and end of the accept-time window, taken from the first and second arguments of a
     * successful "accept-time" result.
     */
    private String mStartTime;
    private String mEndTime;

    @SuppressLint("SimpleDateFormat")
    private static String getSimpleDate() {
        // "hh" is the 12-hour clock and no AM/PM marker is printed, so 09:05 and 21:05 format the
        // same way.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
        return format.format(new Date());
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        // Topic takes priority over alias: a message carrying both only updates mTopic, and a
        // message with neither changes nothing.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }

    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }

        // Content is read as a JSON object with an integer "isSys"; when content is empty no
        // screen is opened and the click is only logged.
        String content = message.getContent();
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject object = new JSONObject(content);
                // getInt throws JSONException when "isSys" is missing or not numeric, which lands
                // in the catch and opens no screen; for example {"isSys":1} opens mode 4, while
                // {"isSys":0} or any other number opens mode 5.
                boolean isSysMessage = object.getInt("isSys") == 1;
                if (isSysMessage) {
                    // The integer picks the CommonActivity screen: 4 for system messages, 5 for
                    // all others.
                    CommonActivity.startWithFlags(context, 4, true);
                }
                else {
                    CommonActivity.startWithFlags(context, 5, true);
                }
            } catch (JSONException e) {
              e.printStackTrace();
            }

        }

        LogUtils.debug("TAG", "tree onNotificationMessageClicked:" + message.getMessageType() + "  " + message.getContent());
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The argument list may be null or short, and missing positions become null; for example,
        // a successful register result with an empty list stores a null mRegId.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Only the branches from "unset-account" onward fill this from string resources. The
        // earlier branches log directly and leave it empty, so the final line then prints an empty
        // suffix.
        String log = "";
        if ("register".equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {

                mRegId = cmdArg1;
                LogUtils.debug("TAG", "tree 注册成功：" + mRegId + " " + MiPushClient.getAllAlias(context));
            } else {
                LogUtils.debug("TAG", "tree 注册失败");
            }
            //绑定别名为uid
            String uid = UserInfoHelper.getUid(context);
            // Reached after both success and failure of registration; with an empty or null uid no
            // alias is requested.
            if (!TextUtils.isEmpty(uid)) {
                // The outcome of this request comes back later through this same method under the
                // "set-alias" command.
                MiPushClient.setAlias(context, uid, null);
            }

        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {

                mAlias = cmdArg1;
                LogUtils.debug("TAG", "tree 设置别名success:" + mAlias);
            } else {
                LogUtils.debug("TAG", "tree 设置别名faaild:" + message.getReason());
            }

        } else if ("unset-alias".equals(command)) {

            if (message.getResultCode() == ErrorCode.SUCCESS) {
                // Stores the alias named in the command's first argument, which is the value the
                // unset request carried.
                mAlias = cmdArg1;
                LogUtils.debug("TAG", "tree unset_alias_success:" + mAlias);
            } else {
                LogUtils.debug("TAG", "tree unset_alias_fail:" + message.getReason());
            }

        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                mAccount = cmdArg1;
                LogUtils.debug("TAG", "tree set_account_success:" + mAccount);
            } else {
                LogUtils.debug("TAG", "tree set_account_fail:" + message.getReason());
            }

        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                mAccount = cmdArg1;
                log = context.getString(R.string.unset_account_success, mAccount);
            } else {
                log = context.getString(R.string.unset_account_fail, message.getReason());
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                mTopic = cmdArg1;
                log = context.getString(R.string.subscribe_topic_success, mTopic);
            } else {
                log = context.getString(R.string.subscribe_topic_fail, message.getReason());
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                mTopic = cmdArg1;
                log = context.getString(R.string.unsubscribe_topic_success, mTopic);
            } else {
                log = context.getString(R.string.unsubscribe_topic_fail, message.getReason());
            }
        } else if ("accept-time".equals(command)) {
            // The window arrives as two arguments, start then end; cmdArg2 is null when only one
            // argument came back.
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
                log = context.getString(R.string.set_accept_time_success, mStartTime, mEndTime);
            } else {
                log = context.getString(R.string.set_accept_time_fail, message.getReason());
            }
        } else {
            // Any unmatched command logs only the SDK's reason text.
            log = message.getReason();
        }

        LogUtils.debug("TAG", "tree this Debugs====>:" + log);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // Registration results also arrive through this separate callback; it mirrors the register
        // branch of onCommandResult but does not bind the uid alias.
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                mRegId = cmdArg1;
                LogUtils.debug("TAG", "tree 注册成功");
            } else {
                LogUtils.debug("TAG", "tree 注册失败");
            }
        }
    }
}
