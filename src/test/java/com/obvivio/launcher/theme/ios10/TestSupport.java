/*
 * Shared helpers that shape the device for the tests. They install launchable packages, set
 * connectivity and open private fields. They also tear down the download queue between tests, so
 * that singletons do not carry one test's application into the next.
 */
package com.obvivio.launcher.theme.ios10;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obvivio.launcher.theme.ios10.download.DownloadTaskManager;
import com.obvivio.launcher.theme.ios10.download.DownloadUtil;
import com.obvivio.launcher.theme.ios10.net.HttpController;
import com.obvivio.launcher.theme.ios10.util.WidgetNotificationManager;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/** Device set-up shared by the tests. */
public final class TestSupport {

    public static final String LAUNCHER = "com.obvivio.launcher";

    /** Installs a package with a launch activity, as a device has it. */
    public static ComponentName installApp(Context context, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // installPackage alone gives a package with no activity; the component and the
        // MAIN/LAUNCHER filter make it resolvable as a launch target.
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        pm.installPackage(info);
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, filter);
        return component;
    }

    public static void setOnline(Context context, boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is always of the Wi-Fi type; only its state changes, which NetworkStatus
        // reads as the Wi-Fi level or as no connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0,
                true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    public static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        // setAccessible lets tests read and replace private fields such as mExecutor and
        // mInstance.
        field.setAccessible(true);
        return field;
    }

    /** Stops the queue's thread and drops the singletons, which hold the finished test's application. */
    public static void resetDownloads() throws Exception {
        ExecutorService executor = (ExecutorService) field(DownloadTaskManager.class, "mExecutor")
                .get(DownloadTaskManager.getInstance());
        // Pausing first cancels any running download, so the executor's task can return within the
        // wait below.
        DownloadTaskManager.getInstance().pauseAllTasks();
        executor.shutdown();
        // Waits up to 10 seconds for the running download to finish before the singletons are
        // dropped.
        executor.awaitTermination(10, TimeUnit.SECONDS);
        for (Class<?> singleton : new Class<?>[] {DownloadTaskManager.class, DownloadUtil.class,
                WidgetNotificationManager.class, HttpController.class}) {
            // Static fields take null as the receiver; clearing mInstance makes the next
            // getInstance build a new object for the next test's application.
            field(singleton, "mInstance").set(null, null);
        }
    }
}
