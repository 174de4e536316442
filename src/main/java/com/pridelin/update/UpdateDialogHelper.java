/*
 * The activity-side half of the update flow: it starts UpdateVersionService actions and reacts to
 * the service's broadcasts by showing dialogs. The constructor registers a receiver, and release
 * must be called before the activity goes away to unregister it and dismiss any open dialog.
 * checkVersion records updateType (1 silent, 2 with a checking dialog), the service echoes it back
 * in each broadcast, and broadcasts carrying another value are ignored. The normal sequence is:
 * check, "found new version" broadcast, update prompt, download, progress broadcasts (forced
 * updates only), then an install broadcast that calls NotificationHelper.installApk.
 */
package com.pridelin.update;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public class UpdateDialogHelper {
    private Activity activity;
    private Context context;
    private UpdateReceiver receiver;
    /**
     * Holds whichever is current, the "checking" dialog or the update prompt, so that each new one
     * can dismiss the previous one.
     */
    AlertDialog updateDialog;
    /**
     * 0 until checkVersion runs, then 1 or 2. It is compared with the "_type" or "_from" extra of
     * every broadcast.
     */
    private int updateType;
    private ProgressBar progressBar;
    private AlertDialog progressDialog;

    public UpdateDialogHelper(Activity activity) {
        this.activity = activity;
        this.context = activity;
        registerReceiver();
    }

    /**
     * Replaces any visible prompt with a non-titled dialog showing the "checking version" text;
     * the receiver dismisses it when the check result arrives.
     */
    private void showCheckingDialog() {
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        View view = View.inflate(context, R.layout.progress_dialog_layout, null);
        ((TextView) view.findViewById(R.id.progress_txt)).setText(R.string.is_checking_version);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        updateDialog = builder.show();
    }

    /**
     * Pairs with the registration done in the constructor; the receiver field is not cleared, so
     * this is meant to run once per helper.
     */
    public void release() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * showProgress true sends type 2 and shows the checking dialog immediately, while the service
     * works on a background task; false sends type 1 and shows nothing unless a newer version is
     * found.
     */
    public void checkVersion(boolean showProgress) {
        updateType = showProgress ? 2 : 1;
        Intent intent = new Intent("com_pridelin_weibiaoqing_check_app_version_action");
        intent.setClass(activity, UpdateVersionService.class);
        intent.putExtra("_type", updateType);
        activity.startService(intent);
        if (showProgress) {
            showCheckingDialog();
        }
    }

    private class UpdateReceiver extends BroadcastReceiver {
        /**
         * Runs on the main thread, so it can touch the dialogs directly.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                handleIntent(intent);
            }
        }

        private void handleIntent(Intent intent) {
            String action = intent.getAction();
            // The intent filter admits only the three registered actions, so action is one of them
            // here.
            if (action.equals("com.pridelin_weibiaoqing.find_new_version")) {
                int type = intent.getIntExtra("_type", -1);
                UpdateInfo info = (UpdateInfo) intent.getSerializableExtra("_info");
                // A missing "_info" means the service found no newer version or could not fetch
                // the info. A different type belongs to another request. In both cases only the
                // checking dialog is closed.
                if (info != null && type == updateType) {
                    showUpdateDialog(info);
                } else {
                    if (updateDialog != null) {
                        updateDialog.dismiss();
                    }
                }
            } else if (action.equals("com.pridelin_weibiaoqing_install_new_version")) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                String path = intent.getStringExtra("_path");
                int actionType = intent.getIntExtra("_from", -1);
                int forceUpdateFlag = intent.getIntExtra("_type", -1);
                // Here "_from" carries the requester's type and "_type" carries the force flag (1
                // or 0). A forced update that came from a silent check finishes the activity
                // before the installer is launched with it.
                if (updateType == actionType) {
                    if (!TextUtils.isEmpty(path)) {
                        if (actionType == 1 && (forceUpdateFlag == 1)) {
                            activity.finish();
                        }

                        NotificationHelper.installApk(activity, path);
                    }
                }
            } else if (action.equals("com.pridelin_weibiaoqing.progress")) {
                int progress = intent.getIntExtra("_pro", 0);
                int type = intent.getIntExtra("_type", -1);
                // Progress broadcasts come only for forced updates; the value ranges from 0 to 99.
                if (updateType == type) {
                    if (progressBar != null) {
                        progressBar.setProgress(progress);
                    }
                }
            }
        }
    }

    /**
     * The progress dialog cannot be cancelled, so during a forced update the user stays on it
     * until the install broadcast dismisses it.
     */
    private void showDownloadProgress() {
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        View view = View.inflate(context, R.layout.update_progress_layout, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("正在更新");
        builder.setView(view);
        progressBar.setProgress(0);
        progressDialog = builder.show();
        progressDialog.setCancelable(false);
    }

    /**
     * The positive button asks the service to download using the stored updateType; for a forced
     * update it also opens the blocking progress dialog. The negative button finishes the activity
     * when the update is forced.
     */
    private void showUpdateDialog(final UpdateInfo info) {
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.version_update);
        builder.setMessage(info.forceUpdate ? R.string.force_update_msg : R.string.find_new_version);

        builder.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent("com.pridelin_weibiaoqing.down.action");
                intent.setClass(context, UpdateVersionService.class);
                intent.putExtra("_info", info);
                intent.putExtra("_type", updateType);
                intent.putExtra("_force", info.forceUpdate);
                context.startService(intent);

                dialog.dismiss();
                if (info.forceUpdate) {
                    showDownloadProgress();
                }
            }
        });
        builder.setNegativeButton(R.string.update_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (info.forceUpdate) {
                    activity.finish();
                }
            }
        });
        updateDialog = builder.create();
        // A forced update cannot be dismissed with Back; the user has to choose one of the
        // buttons.
        updateDialog.setCancelable(!info.forceUpdate);

        updateDialog.show();
    }

    /**
     * Broadcasts from senders that lack the package's ".permission.UPDATE" permission are dropped.
     * The service sends its broadcasts with plain sendBroadcast, so the app itself must hold that
     * permission for its own updates to arrive.
     */
    private void registerReceiver() {
        receiver = new UpdateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pridelin_weibiaoqing.find_new_version");
        intentFilter.addAction("com.pridelin_weibiaoqing_install_new_version");
        intentFilter.addAction("com.pridelin_weibiaoqing.progress");

        // 只收本应用（同签名）发出的广播
        context.registerReceiver(receiver, intentFilter, context.getPackageName() + ".permission.UPDATE", null);
    }
}
