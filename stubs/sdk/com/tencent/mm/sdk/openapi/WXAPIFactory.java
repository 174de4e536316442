// Stand-in for the WeChat SDK's WXAPIFactory (old com.tencent.mm.sdk.openapi names). Its IWXAPI
// acts as an installed WeChat app with one signed-in test account: a SendAuth.Req comes back,
// posted on the main looper, to <package>.wxapi.WXEntryActivity as a SendAuth.Resp with errCode 0
// and a fresh authorization code in token, or as a cancel or a denial when a test has asked for
// it with setNextResult. handleIntent rebuilds that answer from the intent's extras.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class WXAPIFactory {
    /** How the next sign-in answers: success, cancelled by the user, or denied. */
    public enum Result {
        SUCCESS,
        CANCEL,
        DENIED
    }

    private static final int ERR_OK = 0;
    private static final int ERR_USER_CANCEL = -2;
    private static final int ERR_AUTH_DENIED = -4;

    private static final String EXTRA_RESP_TYPE = "wxapi_resp_type";
    private static final String EXTRA_ERR_CODE = "wxapi_err_code";
    private static final String EXTRA_ERR_STR = "wxapi_err_str";
    private static final String EXTRA_AUTH_CODE = "wxapi_auth_code";
    private static final String RESP_TYPE_AUTH = "auth";

    private static Result nextResult = Result.SUCCESS;

    private WXAPIFactory() {
    }

    /**
     * Both arguments after the context are ignored here. The real factory keeps the app id and,
     * when checkSignature is true, checks the WeChat app's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context);
    }

    /** Test switch: the next sign-in is cancelled or denied instead of succeeding; it applies once. */
    public static void setNextResult(Result result) {
        nextResult = result == null ? Result.SUCCESS : result;
    }

    private static class WXApi implements IWXAPI {
        private final Context context;

        WXApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            // Always true without registering anything, while the real call registers the app id
            // with the WeChat app.
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            // Always true, whether or not WeChat is on the device, while the real call checks for
            // it.
            return true;
        }

        /** Only sign-in requests are answered; returns whether the request was taken. */
        @Override
        public boolean sendReq(BaseReq req) {
            // A share or any other request is refused here, while the real SDK hands it to WeChat.
            if (!(req instanceof SendAuth.Req)) {
                return false;
            }
            final Result result = nextResult;
            nextResult = Result.SUCCESS;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    intent.putExtra(EXTRA_RESP_TYPE, RESP_TYPE_AUTH);
                    if (result == Result.CANCEL) {
                        intent.putExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
                        intent.putExtra(EXTRA_ERR_STR, "user cancelled");
                    } else if (result == Result.DENIED) {
                        intent.putExtra(EXTRA_ERR_CODE, ERR_AUTH_DENIED);
                        intent.putExtra(EXTRA_ERR_STR, "auth denied");
                    } else {
                        intent.putExtra(EXTRA_ERR_CODE, ERR_OK);
                        intent.putExtra(EXTRA_AUTH_CODE, UUID.randomUUID().toString().replace("-", ""));
                    }
                    context.startActivity(intent);
                }
            });
            return true;
        }

        /** Returns false, calling nothing, when the intent carries no WeChat answer. */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // Only intents built by sendReq above are recognised; an intent from the real WeChat
            // app carries other extras and gets false here.
            if (intent == null || handler == null
                    || !RESP_TYPE_AUTH.equals(intent.getStringExtra(EXTRA_RESP_TYPE))) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_AUTH_DENIED);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            resp.token = intent.getStringExtra(EXTRA_AUTH_CODE);
            handler.onResp(resp);
            return true;
        }
    }
}
