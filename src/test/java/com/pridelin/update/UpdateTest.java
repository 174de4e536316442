/*
 * Tests the update check and download. Opening the app starts UpdateVersionService, and the test
 * runs each started service by hand. The server's setUpdate sets the offered version name and a
 * forced flag of "0" or "1". Dialogs are read through ShadowDialog. A download is followed through
 * the notification whose id is the hashCode of the check address, and its file lies under
 * NotificationHelper.storageDir + "update/" + url.hashCode() + ".apk". MockWebServer serves the
 * bodies for the retry path, where the test picks the address. The @Before methods put the device
 * on wifi and point external storage and FileProvider at the update folder before every test.
 */
package com.pridelin.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilazo.daguzhe.AppTestCase;
import com.brilazo.daguzhe.MainActivity;
import com.brilazo.daguzhe.activitys.LunchActivity;
import com.brilazo.daguzhe.activitys.SettingActivity;
import com.brilazo.daguzhe.view.navigation.CustomBottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

public class UpdateTest extends AppTestCase {
    /**
     * The address the default update offers; its hashCode names the downloaded file checked and
     * signed below.
     */
    private static final String APK_URL = "http://updates.example/appinfo/update/daguzhe-1.1.0.apk";
    /**
     * The notification id is the hashCode of the check address, so computing it the same way finds
     * the same notification.
     */
    private static final int NOTIFICATION_ID = "http://updates.example/appinfo/update/app.json".hashCode();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each test instance gets its own MockWebServer, which stopWeb shuts down after the test.
     */
    private final MockWebServer web = new MockWebServer();

    @Before
    public void onWifi() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The arguments are the detailed state, the type TYPE_WIFI, subtype 0, available true and
        // state CONNECTED.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Both the wifi entry and the active network are set, so either lookup sees a connected
        // wifi.
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
    }

    /**
     * The update folder is fixed when the app first loads it, as on a device, and the file provider keeps the
     * storage root it first read; here each test has its own storage, so this one takes the folder's.
     */
    @Before
    public void storageOfTheUpdateFolder() throws Exception {
        // The storage root is two levels above storageDir: for a folder "/r/app/dl/",
        // getParentFile twice gives "/r".
        ShadowEnvironment.setExternalStorageDirectory(new File(NotificationHelper.storageDir).getParentFile().getParentFile().toPath());
        // sCache is FileProvider's private static cache of roots; clearing it by reflection makes
        // it read the new storage root, and the lookup throws if the field is not there.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopWeb() throws Exception {
        web.shutdown();
    }

    /** From the launcher through the splash into the main screen, whose start-up starts the update check. */
    private MainActivity openApp() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The splash is built with the launcher intent, the way the app opens on a device.
        LunchActivity splash = Robolectric.buildActivity(LunchActivity.class, launcher).setup().get();
        waitUntil("the splash to end", splash::isFinishing);
        return startedActivity(MainActivity.class);
    }

    /** Runs the next UpdateVersionService the app has started, as Android would. */
    private UpdateVersionService runStartedService() {
        // Idling first lets pending startService calls be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Services of other classes started earlier are skipped; the assert fails once the queue
        // is empty without an UpdateVersionService.
        do {
            intent = shadowOf(app).getNextStartedService();
            assertNotNull("UpdateVersionService not started", intent);
        } while (!UpdateVersionService.class.getName().equals(intent.getComponent().getClassName()));
        // startCommand(0, 1) passes flags 0 and start id 1, as the system would for the first
        // start.
        return Robolectric.buildService(UpdateVersionService.class, intent).create().startCommand(0, 1).get();
    }

    private static AlertDialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // This returns null unless the latest dialog is an AlertDialog that is showing; a progress
        // dialog counts when it is an AlertDialog.
        return dialog != null && dialog.isShowing() && dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The update dialog of the automatic check at start-up. */
    private AlertDialog updateDialogAtStart(Activity main) throws Exception {
        runStartedService();
        // The wait requires a title view, which tells the update dialog apart from the untitled
        // progress dialog.
        waitUntil("the update dialog", () -> shownDialog() != null && shownDialog().findViewById(R.id.alertTitle) != null);
        assertEquals(main.getString(R.string.version_update),
                ((TextView) shownDialog().findViewById(R.id.alertTitle)).getText().toString());
        return shownDialog();
    }

    private Notification notification() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(NOTIFICATION_ID);
    }

    /** Lets a check that shows nothing run to its end. */
    private static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // Such a check gives no signal when it ends, so a fixed sleep lets its background work
        // finish before the second idle runs what it posted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void installedVersion(String name) {
        // This changes the installed package's versionName in place, so the next check compares
        // against it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = name;
    }

    /** Signs the app, and the file downloaded from this address, with one key, as a real update is. */
    private void signedLikeTheApp(String url) {
        // The same key array is given to the installed package and to the archive info at the
        // download's path, so their signatures compare equal.
        Signature[] key = {new Signature("3082")};
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = key;
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = key;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(
                NotificationHelper.storageDir + "update/" + url.hashCode() + ".apk", archive);
    }

    /** Downloads what the response sends by the retry that a failed download's notification starts. */
    private UpdateVersionService downloadFrom(MockResponse file) throws Exception {
        web.enqueue(file);
        String url = web.url("/daguzhe-1.1.0.apk").toString();
        signedLikeTheApp(url);
        // The action and the "_url" extra are what a failed download's retry intent carries, so
        // the service downloads from the MockWebServer address.
        Intent retry = new Intent("com_pridelin_weibiaoqing.redown.action").setClass(app, UpdateVersionService.class);
        UpdateVersionService service = Robolectric.buildService(UpdateVersionService.class,
                retry.putExtra("_url", url)).create().startCommand(0, 1).get();
        // The notification gets its text only when the download ends, whether the file is offered
        // for install or refused.
        waitUntil("the download's end", () -> notificationText() != null);
        return service;
    }

    private String notificationText() {
        Notification n = notification();
        // This returns null when there is no notification or no text yet, so waitUntil keeps
        // polling.
        return n == null || n.extras.getCharSequence(Notification.EXTRA_TEXT) == null ? null
                : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    // ---- jobs ----

    @Test
    public void startUpFindsTheNewerVersionAndOffersAnOptionalUpdate() throws Exception {
        MainActivity main = openApp();

        AlertDialog dialog = updateDialogAtStart(main);

        assertEquals(main.getString(R.string.find_new_version), message(dialog));
        // An optional update's dialog can be cancelled, unlike the forced one.
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void checkFromSettingsShowsCheckingThenSaysTheVersionIsTheNewest() throws Exception {
        server.setUpdate("1.0.0", "0");
        MainActivity main = openApp();
        runStartedService(); // the check at start-up
        CustomBottomNavigationView tabs = (CustomBottomNavigationView) main.findViewById(R.id.design_navigation_view);
        // The tab at index 4 is the one holding rl_setting; idling lets the tab switch finish
        // before the row is tapped.
        tabs.getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rl_setting).performClick();
        SettingActivity settings = startedActivity(SettingActivity.class);

        settings.findViewById(R.id.rl_checkt_update).performClick();
        // The checking dialog shows at once, before the service has run.
        AlertDialog checking = shownDialog();
        assertNotNull(checking);
        assertEquals(settings.getString(R.string.is_checking_version),
                ((TextView) checking.findViewById(R.id.progress_txt)).getText().toString());

        // This runs the service that the settings tap started.
        runStartedService();
        waitUntil("the newest-version toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(settings.getString(R.string.newest_version), ShadowToast.getTextOfLatestToast());
        assertFalse(checking.isShowing());
    }

    @Test
    public void updateNowDownloadsWithProgressRefusesAFileNotSignedLikeTheAppAndOffersARetry() throws Exception {
        MainActivity main = openApp();
        updateDialogAtStart(main).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        UpdateVersionService service = runStartedService();
        // The text only appears once the download ends, so progress is read afterwards from the
        // builder.
        waitUntil("the download's end", () -> notification() != null && notification().extras
                .getCharSequence(Notification.EXTRA_TEXT) != null);

        // its progress notification opens the app's main screen
        Notification progress = service.notificationBuilder.build();
        assertTrue(progress.extras.getInt(Notification.EXTRA_PROGRESS) > 0);
        assertEquals(MainActivity.class.getName(), shadowOf(progress.contentIntent).getSavedIntent().getComponent().getClassName());
        // the file does not match the installed app: it is removed and a new download offered
        assertFalse(new File(NotificationHelper.storageDir + "update/" + APK_URL.hashCode() + ".apk").exists());
        assertEquals(main.getString(R.string.update_notification_down_faild_content),
                notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Sending the failed notification's content intent starts a new UpdateVersionService,
        // which runStartedService then runs.
        notification().contentIntent.send();
        UpdateVersionService retry = runStartedService();
        // A builder appears once the second download starts reporting progress.
        waitUntil("the second download's progress", () -> retry.notificationBuilder != null);
    }

    @Test
    public void aDownloadSignedLikeTheAppIsOfferedForInstallAndHandedToTheInstallerAsAContentUri() throws Exception {
        // The key is set before the download, so the finished file matches the app and is offered
        // for install.
        signedLikeTheApp(APK_URL);
        MainActivity main = openApp();
        updateDialogAtStart(main).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        runStartedService();
        String install = main.getString(R.string.update_notification_install_content);
        waitUntil("the install notification", () -> install.equals(notificationText()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent installer;
        // Started activities without a MIME type are skipped; the installer intent is the one with
        // a type.
        do {
            installer = shadowOf(app).getNextStartedActivity();
            assertNotNull("no installer started", installer);
        } while (installer.getType() == null);
        // The file is handed over as a content URI with a read grant, not as a file path.
        assertEquals("content", installer.getData().getScheme());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aDownloadSentWithoutItsLengthShowsNoNegativeProgressAndIsOfferedForInstall() throws Exception {
        // 24576 bytes are sent in 4096-byte chunks, six in all, with no Content-Length, so the
        // length is unknown and progress must not go below zero.
        UpdateVersionService service = downloadFrom(new MockResponse().setChunkedBody(new Buffer().write(new byte[24576]), 4096));
        assertTrue(service.notificationBuilder.build().extras.getInt(Notification.EXTRA_PROGRESS) >= 0);
        assertEquals(app.getString(R.string.update_notification_install_content), notificationText());
    }

    @Test
    public void aSlowDownloadWhoseLastPartComesLateIsOfferedForInstall() throws Exception {
        // 20480 bytes come per 700 ms: the first 20480 arrive, then the last 4096 after a pause,
        // and the download must still end as complete.
        downloadFrom(new MockResponse().setBody(new Buffer().write(new byte[24576])).throttleBody(20480, 700, TimeUnit.MILLISECONDS));
        assertEquals(app.getString(R.string.update_notification_install_content), notificationText());
    }

    // ---- rules ----

    @Test
    public void versionsCompareByTheirNumbers() throws Exception {
        // The numbers compare one by one: 10 is greater than 9, so 1.10.0 is newer than 1.9.0,
        // though as text "1.10.0" sorts first.
        installedVersion("1.9.0");
        server.setUpdate("1.10.0", "0");
        // The dialog is dismissed so the second openApp is not read against it.
        updateDialogAtStart(openApp()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        installedVersion("1.10.0");
        server.setUpdate("1.9.0", "0");
        openApp();
        runStartedService();
        settle();
        // An offered 1.9.0 is older than the installed 1.10.0, so no dialog is shown.
        assertNull(shownDialog());
    }

    @Test
    public void startUpCheckShowsNothingWhenTheVersionIsCurrentOrOffWifi() throws Exception {
        server.setUpdate("1.0.0", "0");
        openApp();
        runStartedService();
        settle();
        assertNull(shownDialog());
        assertNull(ShadowToast.getLatestToast());

        server.setUpdate("1.1.0", "0");
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Only the wifi entry is removed; the active network set in onWifi stays, and the start-up
        // check still shows nothing.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        openApp();
        runStartedService();
        settle();
        assertNull(shownDialog());
    }

    @Test
    public void forcedUpdateDialogCannotBeDismissedAndItsCancelClosesTheApp() throws Exception {
        // "1" marks the update as forced.
        server.setUpdate("1.1.0", "1");
        MainActivity main = openApp();

        AlertDialog dialog = updateDialogAtStart(main);
        assertEquals(main.getString(R.string.force_update_msg), message(dialog));
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling a forced update closes the main screen instead of letting the user stay.
        assertTrue(main.isFinishing());
    }

    @Test
    public void forcedUpdateNowShowsAProgressDialogFedByTheDownload() throws Exception {
        server.setUpdate("1.1.0", "1");
        MainActivity main = openApp();
        updateDialogAtStart(main).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing to update now replaces the update dialog with a progress dialog that cannot be
        // cancelled.
        AlertDialog progressDialog = shownDialog();
        assertNotNull(progressDialog);
        assertFalse(shadowOf(progressDialog).isCancelable());
        ProgressBar bar = (ProgressBar) progressDialog.findViewById(R.id.progress);
        // The bar stays at 0 until the service runs and the download reports progress.
        assertEquals(0, bar.getProgress());

        runStartedService();
        waitUntil("the download's progress", () -> bar.getProgress() > 0);
    }
}
