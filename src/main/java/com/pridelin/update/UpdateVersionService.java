/*
 * The background half of the update flow: it fetches JSON update info, compares versions,
 * downloads the APK, and checks the APK's package name and signing certificates against the
 * installed app. Work runs on AsyncTask executors and raw threads. Those threads send Messages to
 * handler, which belongs to the thread that created the service (the main thread), and only there
 * are notifications and toasts shown. Results reach UpdateDialogHelper through broadcasts tagged
 * with the caller's type. The intents it serves are a version check, a download request from the
 * dialog, and a redownload sent from the failure notification.
 */
package com.pridelin.update;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Executors;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateVersionService extends Service {
    public static String className = UpdateVersionService.class.getSimpleName();
    private String dataPath = null;
    /**
     * Message codes for handler: progress, install-ready, failure and already-up-to-date.
     */
    private final int progressWhat = 0x111;

    private final int installWhat = 0x112;
    private final int failedWhat = 0x113;
    private final int upToDateWhat = 0x114;
    /**
     * Used as both the connect timeout and the read timeout in openStream and downloadFile.
     */
    private static int timeoutMillis = 5000;

    /**
     * Set in onCreate, and read by handler and the worker threads after that.
     */
    private Context context;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case progressWhat:
                    int pro = msg.arg1;
                    // Created lazily on the first progress message and then reused, so every
                    // progress update goes to the same builder and notification. It is never reset
                    // between downloads.
                    if (notificationBuilder == null) {
                        notificationBuilder = NotificationHelper.buildProgressNotification(context);
                    }
                    NotificationHelper.updateProgressNotification(context, notificationBuilder, pro);
                    break;
                case installWhat:
                    String path = (String) msg.obj;
                    // arg1 is the requester's type and arg2 the force flag, matching the "_from"
                    // and "_type" extras that UpdateDialogHelper reads.
                    NotificationHelper.showResultNotification(context, 0, path);

                    Intent intent = new Intent("com.pridelin_weibiaoqing_install_new_version");
                    intent.putExtra("_path", path);
                    intent.putExtra("_from", msg.arg1);
                    intent.putExtra("_type", msg.arg2);
                    context.sendBroadcast(intent);
                    break;
                case failedWhat:
                    String u = (String) msg.obj;
                    NotificationHelper.showResultNotification(context, -1, u);
                    break;
                case upToDateWhat:
                    Toast.makeText(context, R.string.newest_version, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    NotificationCompat.Builder notificationBuilder;

    public UpdateVersionService() {
        dataPath = Environment.getDataDirectory().getAbsolutePath() + "/data/";
    }

    /**
     * Set and cleared by the download thread. Only the dialog's download action checks it; the
     * redownload branch does not.
     */
    private boolean downloading = false;

    /**
     * Every branch returns START_NOT_STICKY, so the service is not restarted with a null intent
     * once the system kills it.
     */
    @Override
    @SuppressWarnings("deprecation")
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || (intent.getAction() == null)) {
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        if (action.equals("com_pridelin_weibiaoqing_check_databases_and_action")) {
            runCheckTask(false, -1);
        } else if ("com_pridelin_weibiaoqing_check_app_version_action".equals(action)) {
            // Defaults to type 1 (silent) when the extra is missing. The task runs on its own
            // single-thread executor rather than on AsyncTask's shared serial one.
            int type = intent.getIntExtra("_type", 1);
            CheckVersionTask task = new CheckVersionTask(true, type);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(Executors.newFixedThreadPool(1));
            } else {
                task.execute();
            }
        } else if ("com.pridelin_weibiaoqing.down.action".equals(action)) {
            UpdateInfo info = (UpdateInfo) intent.getSerializableExtra("_info");
            int type = intent.getIntExtra("_type", 1);
            // A request that arrives while a download is running is dropped, and no broadcast is
            // sent for it.
            if (info == null || downloading) {
                return START_NOT_STICKY;
            }
            startDownload(info, type);
        } else if ("com_pridelin_weibiaoqing.redown.action".equals(action)) {
            String url = intent.getStringExtra("_url");
            if (!TextUtils.isEmpty(url)) {
                // The failure notification carries only the URL, so this UpdateInfo has no other
                // fields set, and the download is reported as type 1.
                UpdateInfo info = new UpdateInfo();
                info.url = url;
                startDownload(info, 1);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getBaseContext();
    }

    /**
     * Can be called from any worker thread; the handler shows the failure notification, with a
     * retry action for url, on its own thread.
     */
    private void sendFailedMessage(String url) {
        Message message = new Message();
        message.what = failedWhat;
        message.obj = url;
        handler.sendMessage(message);
    }

    private static TrustManager trustManager = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain,
                                       String authType) {
            Log.e("TAG", "tree checkClientTrusted authType:" + authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain,
                                       String authType) {
            Log.e("TAG", "treec heckServerTrusted  authType:" + authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            Log.e("TAG", "tree getAcceptedIssuers");
            return null;
        }
    };

    public UpdateInfo fetchUpdateInfo(String url) {
        UpdateInfo updateInfo = null;
        // Returns null for an empty URL, a connection failure, unreadable or invalid JSON, or when
        // fromJson yields null.
        if (TextUtils.isEmpty(url)) {
            return updateInfo;
        }

        InputStream is = openStream(url);
        if (is != null) {
            try {
                JSONObject json = new JSONObject(UpdateInfo.readStream(is));
                UpdateInfo info = UpdateInfo.fromJson(json);
                if (info != null) {
                    updateInfo = info;
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }

        return updateInfo;
    }

    /**
     * 检测版本更新
     */
    public void checkVersion(int type) {
        // Works only on Wi-Fi. Otherwise nothing is broadcast, so a type-2 checking dialog stays
        // open.
        if (NotificationHelper.isWifiConnected(context)) {
            String url = "http://updates.example/appinfo/update/app.json";
            UpdateInfo info = fetchUpdateInfo(url);
            // Used as the installed version only if the package lookup fails.
            String currentVersion = "1.0";
            if (info != null) {
                try {
                    currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                Log.e("TAG", "tree version:" + info.version + " v:" + currentVersion);
                //有新版本
                if (compareVersions(info.version, currentVersion) > 0) {
                    Intent intent = new Intent("com.pridelin_weibiaoqing.find_new_version");
                    intent.putExtra("_type", type);
                    intent.putExtra("_info", info);
                    context.sendBroadcast(intent);
                } else {
                    // This broadcast has no "_info", so the receiver just closes its checking
                    // dialog; the up-to-date toast appears only for non-silent checks.
                    Intent intent = new Intent("com.pridelin_weibiaoqing.find_new_version");
                    intent.putExtra("_type", type);
                    context.sendBroadcast(intent);
                    if (type != 1) {
                        handler.sendEmptyMessage(upToDateWhat);
                    }
                }
            } else {
                // A failed fetch is reported the same way, with no info, so the dialog side closes
                // the checking dialog.
                Intent intent = new Intent("com.pridelin_weibiaoqing.find_new_version");
                intent.putExtra("_type", type);
                context.sendBroadcast(intent);
            }
        }
    }

    /** 按点分隔的数字逐段比较版本号，如 1.10 比 1.9 新；含非数字的版本号仍按字符串比较 */
    private static int compareVersions(String a, String b) {
        // Only the sign of the result matters. Example: "1.10" vs "1.9" gives 1-1=0, then 10-9=1,
        // so the result is positive and newer. A missing segment counts as 0, so "1.2" equals
        // "1.2.0". A segment such as "2b", or an empty one from "1..2", throws, and the whole
        // strings are then compared lexically.
        String[] x = a.split("\\."), y = b.split("\\.");
        try {
            for (int i = 0; i < Math.max(x.length, y.length); i++) {
                int d = (i < x.length ? Integer.parseInt(x[i].trim()) : 0) - (i < y.length ? Integer.parseInt(y[i].trim()) : 0);
                if (d != 0) {
                    return d;
                }
            }
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
        return 0;
    }

    /**
     * doInBackground runs checkVersion on the worker thread only when showProgress is true. The
     * one-argument constructor sets type 1.
     */
    public class CheckVersionTask extends AsyncTask<Void, Integer, Void> {
        public boolean showProgress;
        public int updateType;

        public CheckVersionTask(boolean showProgress) {
            this.showProgress = showProgress;
            this.updateType = 1;
        }

        public CheckVersionTask(boolean showProgress, int updateType) {
            this.showProgress = showProgress;
            this.updateType = updateType;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (showProgress) {
                checkVersion(updateType);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }



    /**
     * current below 100 becomes a progress message with arg1 = current. 100 or more becomes the
     * install message with arg1 = type, arg2 = force flag and obj = path. downloadFile caps
     * progress at 99, so only a finished, verified download triggers installation.
     */
    public void postUpdateMessage(int current, String url, boolean forceUpdate, int type) {
        Message message = new Message();
        if (current < 100) {
            message.arg1 = current;
            message.what = progressWhat;
        } else {
            message.what = installWhat;
            message.arg2 = forceUpdate ? 1 : 0;
            message.arg1 = type;
            message.obj = url;
        }
        handler.sendMessage(message);
    }

    /**
     * The target file is named after the URL's hash code, so repeat downloads of one URL overwrite
     * the same file, which is deleted first. downloadFile is synchronized, so two threads started
     * here run their downloads one after the other.
     */
    public void startDownload(final UpdateInfo info, final int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloading = true;
                String path = NotificationHelper.storageDir + "update/" + info.url.hashCode() + ".apk";
                File file = new File(path);
                File parentFile = file.getParentFile();
                parentFile.mkdirs();
                if (file.exists()) {
                    file.delete();
                }
                downloadFile(info.url, path, true, true, info.forceUpdate, type);
                downloading = false;
            }
        }).start();
    }

    public void runCheckTask(boolean showProgress, int type) {
        CheckVersionTask checkVersionTask = new CheckVersionTask(showProgress);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            checkVersionTask.executeOnExecutor(Executors.newFixedThreadPool(1));
        } else {
            checkVersionTask.execute();
        }
    }

    /**
     * 下载文件
     */
    public synchronized boolean downloadFile(String url, String path, boolean retry,
                                             boolean showProgress, boolean forceUpdate, int type) {
        // Streams into path + "_temp" and renames the file to path only after the length and
        // signature checks pass; it returns true only in that case. Progress, size-mismatch and
        // signature failures are reported only when retry and showProgress are both true. A
        // non-200 response returns false with no message at all.
        boolean succeed = false;
        long totalBytes = 0;
        long downloadedBytes = 0;
        String temp = path + "_temp";
        try {
            URL downloadUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) downloadUrl.openConnection();
            conn.setConnectTimeout(timeoutMillis);
            conn.setReadTimeout(timeoutMillis);

            conn.setInstanceFollowRedirects(true);
            // -1 when the server gives no length, and also for bodies above the int range.
            totalBytes = conn.getContentLength();
            long lastTime = 0;
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream bin = conn.getInputStream();
                File f = new File(temp);
                f.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(f);
                byte[] buffer = new byte[1024 * 10];
                int readLen = 0;
                while ((readLen = bin.read(buffer)) != -1) {
                    out.write(buffer, 0, readLen);
                    downloadedBytes += readLen;

                    long nowTime = System.currentTimeMillis();
                    if (retry && showProgress) {
                        // Sends at most one progress update every 500 ms. lastTime starts at 0, so
                        // the first chunk always reports.
                        if (nowTime - lastTime > 500) {
                            // 未知长度时没有进度；100 只用于下载完成后的安装消息
                            int value = totalBytes > 0 ? (int) Math.min(99, downloadedBytes * 100 / totalBytes) : 0;
                            postUpdateMessage(value, "", forceUpdate, type);

                            // Only forced updates broadcast progress, because only they show
                            // UpdateDialogHelper's progress dialog.
                            if (forceUpdate) {
                                Intent intent = new Intent("com.pridelin_weibiaoqing.progress");
                                intent.putExtra("_type", type);
                                intent.putExtra("_pro", value);
                                sendBroadcast(intent);
                            }
                            lastTime = nowTime;
                        }
                    }
                }
                out.close();
                bin.close();
                File tempFile = new File(temp);
                // With an unknown length (-1) the size check is skipped and whatever was received
                // is accepted.
                if (totalBytes < 0 || tempFile.length() == totalBytes) {
                    File file = new File(path);
                    succeed = new File(temp).renameTo(file);

                    // The signature check runs only after a successful rename. On any failure the
                    // renamed file is deleted, so an unverified APK is never left at path.
                    if (!succeed || !hasMatchingSignature(path)) {
                        file.delete();
                        succeed = false;
                        if (retry && showProgress) {
                            sendFailedMessage(url);
                        }
                    } else if (retry && showProgress) {
                        postUpdateMessage(100, path, forceUpdate, type);
                    }
                } else if (retry && showProgress) {
                    // On a length mismatch the partial temp file is removed before the failure is
                    // reported.
                    File file = new File(temp);
                    if (file.exists()) {
                        file.delete();
                    }
                    sendFailedMessage(url);
                }
            }
        } catch (Exception e) {
            // Any exception, including a malformed URL or an I/O error, always sends the failure
            // message, whatever the flags are.
            e.printStackTrace();
            sendFailedMessage(url);
        }
        return succeed;
    }

    /**
     * Requires the APK to parse, to carry at least one signature and to declare this app's package
     * name. The two signature arrays are compared as sets, so their order is irrelevant, but every
     * certificate must match.
     */
    private boolean hasMatchingSignature(String apkPath) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 打开网络流
     */
    public InputStream openStream(String url) {
        // Returns null on any IOException; for an HTTP error status getInputStream throws, so that
        // case also yields null.
        InputStream is = null;
        try {
            URL u = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) u.openConnection();
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            connection.setInstanceFollowRedirects(true);
            is = connection.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return is;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients cannot bind to this service; it is used only through startService intents.
        return null;
    }
}
