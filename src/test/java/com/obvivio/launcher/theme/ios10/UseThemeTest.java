/*
 * Exercises the use-theme button on the preview screen in each device state it handles: the
 * launcher installed and running, the launcher installed only, an app store present, nothing
 * present, and a launcher APK shipped in the assets. Each test shapes the device through shadows
 * and TestSupport, clicks the button, and then checks the started activities, broadcasts, service
 * intents, dialogs and files that follow. The download queue is reset after every test.
 */
package com.obvivio.launcher.theme.ios10;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.net.Uri;
import android.widget.TextView;

import com.obvivio.launcher.theme.ios10.download.DownloadTask;
import com.obvivio.launcher.theme.ios10.util.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UseThemeTest {

    /**
     * The bytes placed in the assets as the launcher APK, later compared with the copied file.
     */
    private static final byte[] BUNDLED = "bundled launcher".getBytes(StandardCharsets.UTF_8);

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() throws Exception {
        // Without this reset, the download manager singleton would keep this test's application
        // and thread for the next test.
        TestSupport.resetDownloads();
    }

    private BitmapUtilActivity useTheme() {
        BitmapUtilActivity activity = Robolectric.setupActivity(BitmapUtilActivity.class);
        // performClick runs the button's handler at once, so its results are in place when
        // useTheme returns.
        activity.findViewById(R.id.lay_use_theme).performClick();
        return activity;
    }

    private String themeTxt() throws Exception {
        // theme.txt in the theme cache folder holds the path handed to the launcher, and it is
        // read whole as UTF-8.
        File file = new File(Util.getThemeCacheDir(context), "theme.txt");
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private void setLauncherRunning() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(TestSupport.LAUNCHER, TestSupport.LAUNCHER + ".Main");
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A running task whose base activity is the launcher makes the launcher count as running,
        // which is the case that sends the broadcast.
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    @Test
    public void installedLauncherGetsTheThemePathAndIsStarted() throws Exception {
        ComponentName launcher = TestSupport.installApp(context, TestSupport.LAUNCHER);
        setLauncherRunning();
        useTheme();
        String apkPath = context.getApplicationInfo().sourceDir;
        // The theme path written is this app's own APK.
        assertEquals(apkPath, themeTxt());
        assertEquals(launcher, app.getNextStartedActivity().getComponent());
        // The first broadcast carries the change-theme action with the same path as its theme_path
        // extra.
        Intent broadcast = app.getBroadcastIntents().get(0);
        assertEquals("action.changeTheme", broadcast.getAction());
        assertEquals(apkPath, broadcast.getStringExtra("theme_path"));
    }

    @Test
    public void launcherNotRunningIsStartedWithoutBroadcast() {
        ComponentName launcher = TestSupport.installApp(context, TestSupport.LAUNCHER);
        useTheme();
        assertEquals(launcher, app.getNextStartedActivity().getComponent());
        // When the launcher is installed but not running, it is only started and nothing is
        // broadcast.
        assertTrue(app.getBroadcastIntents().isEmpty());
    }

    @Test
    public void missingLauncherOpensTheAppStore() {
        // A store package with a market VIEW filter, and no launcher installed.
        ComponentName store = TestSupport.installApp(context, "com.qihoo.appstore");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("market");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(store, filter);
        useTheme();
        Intent market = app.getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.obvivio.launcher"), market.getData());
        // The market intent names the store package, so only that app handles it.
        assertEquals("com.qihoo.appstore", market.getPackage());
    }

    @Test
    public void noStoreAndNoBundledApkShowsTheDownloadDialogWhoseButtonQueuesTheDownload() {
        // checkActivities(true) makes startActivity throw when nothing resolves, so with no
        // launcher and no store the code must fall through to the dialog.
        app.checkActivities(true);
        TestSupport.setOnline(context, true);
        BitmapUtilActivity activity = useTheme();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String content = ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString();
        assertTrue(content.contains(context.getString(R.string.theme_name)));
        // The screen stays open while the dialog is shown.
        assertFalse(activity.isFinishing());

        dialog.findViewById(R.id.dialog_down).performClick();
        assertFalse(dialog.isShowing());
        Intent queued = app.getNextStartedService();
        // The button starts a service whose intent carries the action extra "b" and a task list;
        // the first task's URL is checked below.
        assertEquals("b", queued.getStringExtra("action"));
        assertEquals("https://files.downloads.example/launcher.apk",
                queued.<DownloadTask>getParcelableArrayListExtra("task")
                        .get(0).downloadUrl);
    }

    /** An application whose assets hold a launcher APK under ll/. */
    public static class BundledApkApplication extends ThemeApplication {
        /**
         * Built on the first getAssets call: a zip holding assets/ll/launcher.apk is written to
         * the cache folder and added as an asset path, so the app finds BUNDLED at
         * ll/launcher.apk.
         */
        private AssetManager assets;

        @Override
        public AssetManager getAssets() {
            if (assets == null) {
                try {
                    File zip = new File(getCacheDir(), "bundle.zip");
                    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                        out.putNextEntry(new ZipEntry("assets/ll/launcher.apk"));
                        out.write(BUNDLED);
                    }
                    assets = new AssetManager();
                    assets.addAssetPath(zip.getPath());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            return assets;
        }
    }

    @Test
    @Config(application = BundledApkApplication.class)
    public void bundledApkIsCopiedInstalledAndTheScreenFinishes() throws Exception {
        // With unresolved starts throwing, the package installer's file-scheme APK filter is what
        // lets the install intent resolve.
        app.checkActivities(true);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("file");
        filter.addDataType("application/vnd.android.package-archive");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(
                TestSupport.installApp(context, "com.android.packageinstaller"), filter);
        BitmapUtilActivity activity = useTheme();
        File copied = new File(ThemeApplication.getInstance().getApkCacheDir(), "launcher.apk");
        assertArrayEquals(BUNDLED, Files.readAllBytes(copied.toPath()));
        Intent install = app.getNextStartedActivity();
        // The install intent points at the copy in the APK cache folder and has the
        // package-archive MIME type.
        assertEquals(Uri.fromFile(copied), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // After the install is started the screen finishes, and no download dialog was shown.
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
