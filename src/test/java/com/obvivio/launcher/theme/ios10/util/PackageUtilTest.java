/*
 * Covers PackageUtil and MarketUtil against Robolectric's package manager and application shadow.
 * It tests which packages count as installed, launching apps at once or after a delay, the APK
 * install intent, and the install-permission check. It also reads label and version from an APK
 * and builds, starts and resolves store intents. Started activities are drained in order from the
 * ShadowApplication queue. Delayed launches and toasts appear only after the main looper is idled,
 * so each assertion depends on the queue and clock left by the step before.
 */
package com.obvivio.launcher.theme.ios10.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.obvivio.launcher.theme.ios10.R;
import com.obvivio.launcher.theme.ios10.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PackageUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * getNextStartedActivity removes one started intent per call, so each launch is asserted
     * exactly once.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Test
    public void installedCheckAndStartingApps() {
        // installApp returns the launcher component that a successful start must target. pkg.off
        // is then disabled, and a disabled package counts as not installed, like an empty name.
        ComponentName launcher = TestSupport.installApp(context, "pkg.on");
        TestSupport.installApp(context, "pkg.off");
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo("pkg.off").applicationInfo.enabled = false;
        assertTrue(PackageUtil.isInstalledApk(context, "pkg.on"));
        assertFalse(PackageUtil.isInstalledApk(context, "pkg.off"));
        assertFalse(PackageUtil.isInstalledApk(context, ""));

        // A successful start returns true and queues the launcher. The disabled package returns
        // false and posts the activity_not_found toast, which is visible only after the looper is
        // idled.
        assertTrue(PackageUtil.startApp("pkg.on"));
        assertEquals(launcher, app.getNextStartedActivity().getComponent());
        assertFalse(PackageUtil.startApp("pkg.off"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());

        // With a 2000 ms delay, nothing is queued after 1900 ms. Another 200 ms, 2100 ms in total,
        // passes the delay and the launch appears.
        PackageUtil.startAppDelay(context, "pkg.on", 2000L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(app.getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(launcher, app.getNextStartedActivity().getComponent());

        // The install intent carries a file URI built from the plain path, plus the APK MIME type.
        PackageUtil.installApkNormal("/sdcard/apk/x.apk");
        Intent install = app.getNextStartedActivity();
        assertEquals(Uri.parse("file:///sdcard/apk/x.apk"), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void installPermissionNeedsASystemAppGrantedInstallPackages() {
        // As installed, the app is refused. It is still refused with the system flag set and
        // INSTALL_PACKAGES requested but not granted. It is accepted only once the grant flag is
        // set.
        assertFalse(PackageUtil.hasInstallPermission(context));
        PackageInfo own = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        own.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        own.requestedPermissions = new String[] {Manifest.permission.INSTALL_PACKAGES};
        own.requestedPermissionsFlags = new int[] {0};
        assertFalse(PackageUtil.hasInstallPermission(context));
        own.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        assertTrue(PackageUtil.hasInstallPermission(context));
    }

    @Test
    public void readsTheApkFile() {
        // Uses the test app's own APK, so package name, version 1.0 / 1, label and icon are all
        // known. A path with no file gives null.
        String apk = context.getApplicationInfo().sourceDir;
        assertEquals(context.getPackageName(), PackageUtil.getPackageNameFromFile(context, apk));
        PackageUtil.AppSnippet snippet = PackageUtil.getAppSnippet(context, Uri.parse(apk));
        assertEquals("1.0", snippet.versionName);
        assertEquals(1, snippet.versionCode);
        assertEquals(context.getString(R.string.app_name), snippet.label);
        assertNotNull(snippet.icon);
        assertNull(PackageUtil.getPackageNameFromFile(context, "/missing.apk"));
    }

    @Test
    public void marketIntentStartAndJudge() {
        Intent market = MarketUtil.getIntent("pkg.x");
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=pkg.x"), market.getData());

        // Started from the application context rather than an activity, so NEW_TASK must be set.
        MarketUtil.start(context, "http://127.0.0.1/page");
        Intent started = app.getNextStartedActivity();
        assertEquals(Uri.parse("http://127.0.0.1/page"), started.getData());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // judge is false with no store installed. Installing the store package makes it true and
        // pins the intent to that package. Once the store also declares an activity for VIEW on
        // the market scheme, judge returns false again.
        assertFalse(MarketUtil.judge(context, market));
        ComponentName store = TestSupport.installApp(context, "com.baidu.appsearch");
        assertTrue(MarketUtil.judge(context, market));
        assertEquals("com.baidu.appsearch", market.getPackage());
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("market");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(store, filter);
        assertFalse(MarketUtil.judge(context, market));
    }
}
