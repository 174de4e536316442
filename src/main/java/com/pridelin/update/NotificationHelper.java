/*
 * Builds and posts the notifications for the app's self-update flow, and launches the package
 * installer for a downloaded APK. Every notification it posts uses one id, the hash code of the
 * update-info URL string, so the progress, install and failure entries replace each other in a
 * single slot. A caller creates a builder once with buildProgressNotification and then passes that
 * same builder to updateProgressNotification on each progress step. showResultNotification later
 * swaps the progress entry for an install or retry entry. getAppName and isWifiConnected are
 * helpers shared with the dialog and service code.
 */
package com.pridelin.update;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;

class NotificationHelper {

    /**
     * Folder under external storage where startDownload writes APKs, inside an "update/"
     * subfolder; it is computed once, when the class loads.
     */
    public static final String storageDir = Environment.getExternalStorageDirectory() + "/pridelin/xuanbaioqing/";

    /**
     * Returns a builder that has not been posted, titled with the app label, neither ongoing nor
     * auto-cancelled, so the caller can keep updating and re-posting it.
     */
    static NotificationCompat.Builder buildNotification(Context context, int resId, Bitmap largeIco, PendingIntent pendingIntent) {

        String title = getAppName(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(resId)
                .setContentIntent(pendingIntent)
                .setTicker(null)
                .setAutoCancel(false)
                .setOngoing(false);

        // Below Lollipop the passed bitmap is replaced by a freshly decoded system download icon;
        // on Lollipop and later no large icon is set, so the largeIco argument has no effect.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            largeIco = BitmapFactory.decodeResource(context.getResources(), android.R.drawable.stat_sys_download);
            builder.setLargeIcon(largeIco);
        }
        return builder;
    }

    /**
     * type 0 posts an "install" entry that opens path as an APK; any other type posts a failure
     * entry whose tap restarts UpdateVersionService, and there path is treated as the download
     * URL. Only type -1 keeps the entry after it is tapped.
     */
    public static void showResultNotification(Context context, int type, String path) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop the entry under the shared id, normally the progress notification, is
            // cancelled before the result is posted under that id.
            notificationManager.cancel("http://updates.example/appinfo/update/app.json".hashCode());
        }
        NotificationCompat.Builder contentBuilder = new NotificationCompat.Builder(context);
        if (type == -1) {
            contentBuilder.setAutoCancel(false);
        } else {
            contentBuilder.setAutoCancel(true);
        }
        contentBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
        String contentTitle = getAppName(context);
        String contentText = null;
        PendingIntent pendingIntent;
        if (type == 0) {
            contentBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
            contentText = context.getResources().getString(R.string.update_notification_install_content);

            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_VIEW);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // Request code 0 with FLAG_UPDATE_CURRENT means a later result notification overwrites
            // the extras of an existing PendingIntent instead of creating a second one.
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            contentBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
            Intent intent = new Intent(context, UpdateVersionService.class);
            // This action and the "_url" extra match the redownload branch of
            // UpdateVersionService.onStartCommand, which restarts the download of this URL with
            // type 1.
            intent.setAction("com_pridelin_weibiaoqing.redown.action");
            intent.putExtra("target", "re_download");
            intent.putExtra("_url", path);
            contentText = context.getResources().getString(R.string.update_notification_down_faild_content);
            pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        contentBuilder.setContentTitle(contentTitle);
        contentBuilder.setContentText(contentText);
        contentBuilder.setContentIntent(pendingIntent);
        // Posting under the shared id replaces the progress notification that is currently shown.
        notificationManager.notify("http://updates.example/appinfo/update/app.json".hashCode(), contentBuilder.build());
    }

    /**
     * Draws progress on a 0–100 scale and re-posts under the shared id, so each call updates the
     * existing entry in place. The builder is changed and reused, and the service keeps one
     * instance for this. Before Honeycomb a custom RemoteViews layout is filled in; later versions
     * use the builder's own progress bar.
     */
    public static void updateProgressNotification(Context context, NotificationCompat.Builder builder, int progress) {
        RemoteViews updateView = new RemoteViews(context.getPackageName(), R.layout.notify_remote);
        updateView.setImageViewResource(R.id.custom_progress_icon, android.R.drawable.stat_sys_download);
        updateView.setTextViewText(R.id.tv_custom_progress_title, getAppName(context));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            builder.setSmallIcon(android.R.drawable.stat_sys_download);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            updateView.setViewVisibility(R.id.tv_custom_progress_status, View.GONE);
            updateView.setProgressBar(R.id.custom_progressbar, 100, progress, false);//更新进度条
            updateView.setViewVisibility(R.id.custom_progressbar, View.VISIBLE);
            builder.setContent(updateView);
            Notification notification = builder.build();
            // The layout is also assigned to the built Notification so that the custom view is
            // what the old platform shows.
            notification.contentView = updateView;

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify("http://updates.example/appinfo/update/app.json".hashCode(), notification);
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Bitmap largeIco = BitmapFactory.decodeResource(context.getResources(), android.R.drawable.stat_sys_download);
                builder.setLargeIcon(largeIco);
            }
            // Determinate bar; for example, progress 42 shows 42 of 100. The service caps progress
            // at 99, so the bar never reads full.
            builder.setProgress(100, progress, false);

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify("http://updates.example/appinfo/update/app.json".hashCode(), builder.build());
        }
    }

    /**
     * Tries three launches in order: the system package installer activity by explicit class name,
     * then the generic VIEW intent, both through startActivityForResult with request code 100,
     * then a plain startActivity. If context is not an Activity, the cast throws, that exception
     * is caught, and the final fallback still works because intent carries FLAG_ACTIVITY_NEW_TASK.
     */
    public static void installApk(Context context, String apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(new File(apk));
        // From Android N the content Uri comes from the same "<package>.provider" authority as in
        // showResultNotification; older versions use the file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", new File(apk));
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This explicit intent has no NEW_TASK flag, so it is only started through the Activity.
        Intent installerIntent = new Intent();
        installerIntent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
        installerIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        installerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            ((Activity) context).startActivityForResult(installerIntent, 100);
        } catch (Exception e) {
            try {
                ((Activity) context).startActivityForResult(intent, 100);
            } catch (Exception ex) {
                context.startActivity(intent);
            }
        }
    }

    /**
     * Returns false for a null context or when there is no Wi-Fi NetworkInfo; otherwise it returns
     * that network's availability.
     */
    public static boolean isWifiConnected(Context context) {
        boolean wifi = false;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null) {
                wifi = networkInfo.isAvailable();
            }
        }
        return wifi;
    }

    /**
     * Resolves the application label through its string resource id; if the package lookup fails,
     * the result is an empty string, and that also becomes the notification title.
     */
    public static String getAppName(Context context) {
        String appName = "";
        int labelRes = 0;
        try {
            labelRes = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appName;
    }

    /**
     * The content intent opens a main activity that is looked up by class name at runtime; if that
     * class is absent, an intent for UpdateVersionService is used instead. Before Honeycomb a
     * plain builder is assembled here; otherwise construction is handed to buildNotification.
     */
    public static NotificationCompat.Builder buildProgressNotification(Context context) {

        Intent intent = null;
        try {
            Class<?> cls = Class.forName("com.brilazo.daguzhe.MainActivity");
            intent = new Intent(context, cls);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.e("TAG", "tree 出错了>>>>>>>>>>");
            intent = new Intent(context, UpdateVersionService.class);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {//2.3
            buildDownloadManagerNotification(context);
            builder = new NotificationCompat.Builder(context);
            builder.setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .setSmallIcon(android.R.drawable.stat_sys_download);
        } else {
            builder = buildNotification(context, android.R.drawable.stat_sys_download,
                    BitmapFactory.decodeResource(context.getResources(), android.R.drawable.stat_sys_download), pendingIntent);
        }
        return builder;
    }

    /**
     * Builds a builder whose tap opens the same main activity (or the service fallback) with
     * target "down_manager". Request code 1 keeps its PendingIntent separate from the
     * request-code-0 one used for progress, and flags 0 reuse an existing matching PendingIntent
     * unchanged.
     */
    public static NotificationCompat.Builder buildDownloadManagerNotification(Context context) {

        Intent intent = null;
        try {
            Class<?> cls = Class.forName("com.brilazo.daguzhe.MainActivity");
            intent = new Intent(context, cls);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.e("TAG", "tree 出错了>>>>>>>>>>");
            intent = new Intent(context, UpdateVersionService.class);
        }
        intent.putExtra("target", "down_manager");
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, 0);
        NotificationCompat.Builder builder;

        builder = new NotificationCompat.Builder(context);
        builder.setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setOngoing(false)
                .setAutoCancel(true)
                .setSmallIcon(android.R.drawable.stat_sys_download);
        return builder;
    }
}
