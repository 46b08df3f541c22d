/*
 * Drives the download queue end to end under Robolectric against a local TestHttpServer: each test
 * starts a download through DownloadUtil or DownloadService's static helpers, then drains the
 * started-service intents with runServices and calls onHandleIntent directly on the test thread.
 * The download then runs while await polls a condition, idling the main looper so posted work such
 * as notification updates can run. The type-1 record for the launcher package (row) is the shared
 * thread between steps: its state is awaited, its mId is the notification id, and it is passed
 * back into pause, resume and delete calls. Each test gets a fresh server and URL, and tearDown
 * resets download state through TestSupport before closing the server.
 */
package com.obvivio.launcher.theme.ios10.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvivio.launcher.theme.ios10.R;
import com.obvivio.launcher.theme.ios10.TestHttpServer;
import com.obvivio.launcher.theme.ios10.TestSupport;
import com.obvivio.launcher.theme.ios10.util.Util;
import com.obvivio.launcher.theme.ios10.util.WidgetNotificationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {

    /**
     * Package name used for every type-1 record these tests read through row().
     */
    private static final String LAUNCHER = TestSupport.LAUNCHER;
    private final Context context = RuntimeEnvironment.getApplication();
    private TestHttpServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestSupport.setOnline(context, true);
        // The constructor argument sets the body length, so the launcher download here is 20000
        // bytes; tests read the body and request counters from this field.
        server = new TestHttpServer(20000);
        // The URL ends in launcher.apk, which is the title later asserted on the stored record.
        url = server.url("/launcher.apk");
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDownloads();
        server.close();
    }

    /** Runs the intents the app sent to DownloadService, as the platform hands them to it. */
    private int runServices() {
        // Counted so tests can assert how many service starts a call caused, e.g. 1 for a first
        // tap and 0 for a tap while loading.
        int count = 0;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Any started service other than DownloadService fails the test here.
            assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
            // Creates the service and calls onHandleIntent synchronously, so the intent's work has
            // been handled before runServices returns.
            Robolectric.buildService(DownloadService.class, intent).create().get().onHandleIntent(intent);
            count++;
        }
        return count;
    }

    private void await(Callable<Boolean> condition) throws Exception {
        // Polls for at most 15000 ms, sleeping 20 ms between checks.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            // Idling the main looper on each pass lets callbacks posted by the download thread
            // run, since the condition often depends on them.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
        // A final idle runs whatever main-thread work the last change queued before the test
        // asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void awaitState(final String pkg, final int state) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // A missing record counts as not yet in the state, so the wait continues rather
                // than failing.
                DownloadTask task = DownloadTask.getDownloadTask(context, 1, pkg);
                return task != null && task.state == state;
            }
        });
    }

    private DownloadTask row() {
        return DownloadTask.getDownloadTask(context, 1, LAUNCHER);
    }

    private Notification notification() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are posted under the task's mId cast to int, so this returns null until
        // one is shown for the current row.
        return shadowOf(nm).getNotification((int) row().mId);
    }

    private View notificationView() {
        // Inflates the RemoteViews into a throwaway FrameLayout so tests can read its TextViews
        // and click its views.
        return notification().contentView.apply(context, new FrameLayout(context));
    }

    private String notificationText(int id) {
        return ((TextView) notificationView().findViewById(id)).getText().toString();
    }

    private void awaitNotificationState(final int textId) throws Exception {
        // Waits until a notification exists and its state label shows the given string resource.
        await(() -> notification() != null && notificationText(R.id.lay_notification_tv_state)
                .equals(context.getString(textId)));
    }

    private void assertDownloaded() throws Exception {
        // The finished file must match the served body byte for byte, and the in-progress file
        // must be gone.
        assertArrayEquals(server.body, Files.readAllBytes(new File(Util.getDownloadedFilePath(url)).toPath()));
        assertFalse(new File(Util.getDownloadingFilePath(url)).exists());
    }

    private void tapDialogDownload() {
        // Stands for a tap on the dialog's download button: type 1, the test URL and the launcher
        // package.
        DownloadUtil.getInstance().downloadUrlWithPkg(context, 1, url, LAUNCHER, null, true);
    }

    @Test
    public void dialogDownloadFetchesTheLauncherAndNotifiesFinished() throws Exception {
        // The notification manager singleton is obtained before any download whose notifications a
        // test inspects.
        WidgetNotificationManager.getInstance();
        tapDialogDownload();
        assertEquals(1, runServices());
        awaitState(LAUNCHER, DownloadTask.STATE_FINISH);
        assertDownloaded();
        assertEquals("launcher.apk", row().title);
        awaitNotificationState(R.string.download_finish);
        notification().contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(new File(Util.getDownloadedFilePath(url))), install.getData());

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Opening the finished download leaves no notification behind.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        WidgetNotificationManager.getInstance();
        // A second download of another package must still post a notification after the list was
        // emptied.
        DownloadUtil.getInstance().downloadUrlWithPkg(context, 1, server.url("/b.apk"), "pkg.b", null, true);
        runServices();
        await(() -> !shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void aSecondTapWhileLoadingQueuesNothingAndATapAfterItInstalls() throws Exception {
        // A 20 ms delay per chunk keeps the download running long enough for the second tap to
        // land while it is ongoing.
        server.chunkDelayMillis = 20;
        tapDialogDownload();
        runServices();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for exactly one request and an ongoing record, so the next tap meets a
                // running download.
                return server.requests.get() == 1 && row().state == DownloadTask.STATE_ONGOING;
            }
        });
        tapDialogDownload();
        // A tap during loading starts no service, and the server still sees only one request when
        // the download finishes.
        assertEquals(0, runServices());
        awaitState(LAUNCHER, DownloadTask.STATE_FINISH);
        assertEquals(1, server.requests.get());

        tapDialogDownload();
        // Once finished, a tap starts no service but launches an install activity with the APK
        // MIME type.
        assertEquals(0, runServices());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void notificationPausesAndResumesTheDownload() throws Exception {
        server.chunkDelayMillis = 20;
        WidgetNotificationManager.getInstance();
        tapDialogDownload();
        runServices();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // A progress text ending in "%" shows that a progress update has reached the
                // notification.
                return row().state == DownloadTask.STATE_ONGOING && notification() != null
                        && notificationText(R.id.lay_notification_progress_text).endsWith("%");
            }
        });
        // While running, the state label offers the pause action.
        assertEquals(context.getString(R.string.notification_pause), notificationText(R.id.lay_notification_tv_state));
        // Clicking the notification's main view toggles the task; the first click pauses it, the
        // second below resumes it.
        notificationView().findViewById(R.id.main).performClick();
        awaitState(LAUNCHER, DownloadTask.STATE_PAUSE);
        awaitNotificationState(R.string.notification_start);
        // The paused in-progress file must hold part of the body, strictly between 0 and 20000
        // bytes.
        long partial = new File(Util.getDownloadingFilePath(url)).length();
        assertTrue(partial > 0 && partial < server.body.length);

        notificationView().findViewById(R.id.main).performClick();
        awaitState(LAUNCHER, DownloadTask.STATE_FINISH);
        // Resuming asks for the rest from the partial length, e.g. a 6144-byte file gives
        // "bytes=6144-".
        assertEquals("bytes=" + partial + "-", server.lastRange);
        assertDownloaded();
    }

    @Test
    public void serverErrorsAreTriedThreeTimesThenPauseAndOneIsOvercome() throws Exception {
        // The server fails the next three requests, which is every try the download makes before
        // pausing.
        server.failures = 3;
        WidgetNotificationManager.getInstance();
        tapDialogDownload();
        runServices();
        awaitState(LAUNCHER, DownloadTask.STATE_PAUSE);
        awaitNotificationState(R.string.notification_start);
        assertEquals(3, server.requests.get());

        // With one failure left, the new tap needs two requests (one error, one success), bringing
        // the total from 3 to 5.
        server.failures = 1;
        tapDialogDownload();
        runServices();
        awaitState(LAUNCHER, DownloadTask.STATE_FINISH);
        assertEquals(5, server.requests.get());
        assertDownloaded();
    }

    @Test
    public void finishedNotificationIsRemovedWhenThePackageIsInstalledAndOpenStartsIt() throws Exception {
        // With the package reported as installed, the finished notification is removed instead of
        // staying up.
        TestSupport.installApp(context, LAUNCHER);
        WidgetNotificationManager manager = WidgetNotificationManager.getInstance();
        tapDialogDownload();
        runServices();
        awaitState(LAUNCHER, DownloadTask.STATE_FINISH);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return notification() == null;
            }
        });

        // The openAPP broadcast must carry the task and the manager's private mToken, read here by
        // reflection; it then starts an activity of the task's package.
        Intent open = new Intent("openAPP").putExtra("task", row())
                .putExtra("token", (String) TestSupport.field(WidgetNotificationManager.class, "mToken").get(manager));
        context.sendBroadcast(open);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LAUNCHER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getComponent().getPackageName());
    }

    @Test
    public void serviceDownloadUrlQueuesAndFetchesTheTask() throws Exception {
        // A type-2 download with sId 5; the record must keep that sId, take its title from the URL
        // and get MIME_TYPE_APK_URL as its MIME type.
        DownloadService.downloadUrl(context, 2, url, 5, "pkg.a", null);
        runServices();
        await(new Callable<Boolean>() {
            public Boolean call() {
                DownloadTask task = DownloadTask.getDownloadTask(context, 2, "pkg.a");
                return task != null && task.state == DownloadTask.STATE_FINISH;
            }
        });
        DownloadTask task = DownloadTask.getDownloadTask(context, 2, "pkg.a");
        assertEquals(5, task.sId);
        assertEquals("launcher.apk", task.title);
        assertEquals(DownloadTask.MIME_TYPE_APK_URL, task.mimeType);
        assertDownloaded();
    }

    @Test
    public void startDownloadLoadsAWaitingRecord() throws Exception {
        // Only type, pkg and URL are set; startDownload must pick up the waiting record and fetch
        // it.
        DownloadTask task = new DownloadTask();
        task.type = 1;
        task.pkg = LAUNCHER;
        task.downloadUrl = url;
        DownloadTask.addDownloadTask(context, task);
        DownloadService.startDownload(context);
        runServices();
        awaitState(LAUNCHER, DownloadTask.STATE_FINISH);
        assertDownloaded();
    }

    @Test
    public void offlineAddingAndGoingOnOnlyShowNetUnconnect() {
        // Offline, downloadApp shows the net_unconnect toast and stores no record, and a later tap
        // starts no service.
        TestSupport.setOnline(context, false);
        DownloadService.downloadApp(context, 1, LAUNCHER, url, "1.0", 1);
        runServices();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.net_unconnect), ShadowToast.getTextOfLatestToast());
        assertNull(row());
        tapDialogDownload();
        assertEquals(0, runServices());
    }

    @Test
    public void servicePausesGoesOnAndDeletesATask() throws Exception {
        server.chunkDelayMillis = 20;
        DownloadService.downloadApp(context, 1, LAUNCHER, url, "1.0", 1);
        runServices();
        // The version passed to downloadApp is stored as soon as the service has handled the
        // intent.
        assertEquals("1.0", row().version);
        awaitState(LAUNCHER, DownloadTask.STATE_ONGOING);
        DownloadService.pauseDownloadTask(context, 1, row());
        runServices();
        awaitState(LAUNCHER, DownloadTask.STATE_PAUSE);
        DownloadService.goOnDownloadTask(context, 1, row());
        runServices();
        awaitState(LAUNCHER, DownloadTask.STATE_ONGOING);
        DownloadService.deleteDownloadTask(context, 1, row());
        runServices();
        assertNull(row());
        // Gives the download thread time to stop before checking that both the partial and the
        // finished files were removed.
        Thread.sleep(200);
        assertFalse(new File(Util.getDownloadingFilePath(url)).exists());
        assertFalse(new File(Util.getDownloadedFilePath(url)).exists());
    }

    @Test
    public void pauseAllGoOnAllAndConnectivityMoveEveryTask() throws Exception {
        server.chunkDelayMillis = 20;
        // Two slowed downloads so that bulk pause, bulk resume and connectivity changes each act
        // on more than one task.
        DownloadService.downloadApp(context, 1, "pkg.a", server.url("/a.apk"), "1", 1);
        DownloadService.downloadApp(context, 1, "pkg.b", server.url("/b.apk"), "1", 1);
        runServices();
        awaitState("pkg.a", DownloadTask.STATE_ONGOING);
        DownloadService.pauseAllDownloadTask(context, 1);
        runServices();
        awaitState("pkg.a", DownloadTask.STATE_PAUSE);
        // Both tasks count as paused, including one that may not have started yet.
        assertEquals(2, DownloadTask.getAllPausedTasks().size());

        DownloadService.goonAllDownloadTask(context);
        runServices();
        assertEquals(0, DownloadTask.getAllPausedTasks().size());
        awaitState("pkg.a", DownloadTask.STATE_ONGOING);

        TestSupport.setOnline(context, false);
        // The connectivity action while offline must pause every task; while online it must resume
        // them.
        DownloadService.actionDownloadService(context, DownloadService.ACTION_CONNECTIVITY);
        runServices();
        awaitState("pkg.a", DownloadTask.STATE_PAUSE);
        assertEquals(2, DownloadTask.getAllPausedTasks().size());

        // With the delay removed, both resumed downloads finish quickly.
        server.chunkDelayMillis = 0;
        TestSupport.setOnline(context, true);
        DownloadService.actionDownloadService(context, DownloadService.ACTION_CONNECTIVITY);
        runServices();
        awaitState("pkg.a", DownloadTask.STATE_FINISH);
        awaitState("pkg.b", DownloadTask.STATE_FINISH);
    }
}
