/*
 * Checks the ThemeApplication services: toasts asked for from a worker thread, counted wake and
 * Wi-Fi locks, the cache folders and the screen size. Each test drives the application singleton
 * and reads the result back through Robolectric's shadows.
 */
package com.obvivio.launcher.theme.ios10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.ImageView;

import com.obvivio.launcher.theme.ios10.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

    private final ThemeApplication app = ThemeApplication.getInstance();

    @Test
    public void toastAskedFromAnotherThreadShowsOnTheMainThread() throws Exception {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                app.showToast(R.string.net_unconnect);
            }
        });
        thread.start();
        thread.join();
        // The toast is posted to the main looper, which is paused in these tests, so it shows only
        // after the looper is idled here.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.net_unconnect), ShadowToast.getTextOfLatestToast());

        // Sends message 2 with a small bitmap to the application's handler; the test expects this
        // to show a toast whose view is an ImageView.
        app.getHandler().obtainMessage(2, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getLatestToast().getView() instanceof ImageView);
    }

    @Test
    public void wakeLockIsCountedAndFreedAtZero() {
        app.acquireWakeLock();
        // Keeps the first lock so that later calls can be compared with it.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        app.acquireWakeLock();
        // A second acquire reuses the same lock instead of creating another.
        assertEquals(lock, ShadowPowerManager.getLatestWakeLock());
        app.releaseWakeLock();
        // Two acquires need two releases: after the first release the lock is still held.
        assertTrue(lock.isHeld());
        app.releaseWakeLock();
        assertFalse(lock.isHeld());
        // An extra release at zero must leave the count usable, so the next acquire builds a fresh
        // lock that is held.
        app.releaseWakeLock();
        app.acquireWakeLock();
        assertNotSame(lock, ShadowPowerManager.getLatestWakeLock());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** Robolectric's WifiLock has no binder, so the platform toString that the app logs fails. */
    @Implements(WifiManager.WifiLock.class)
    public static class ShadowNamedWifiLock extends ShadowWifiManager.ShadowWifiLock {
        @Implementation
        @Override
        public String toString() {
            // A fixed name replaces the platform text, which needs a binder.
            return "WifiLock";
        }
    }

    @Test
    @Config(shadows = ShadowNamedWifiLock.class)
    public void wifiLockIsCountedAndFreedAtZero() {
        ShadowWifiManager wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
        app.acquireWiFiLock();
        app.acquireWiFiLock();
        // Two acquires still count as one active lock on the manager.
        assertEquals(1, wifi.getActiveLockCount());
        app.releaseWiFiLock();
        assertEquals(1, wifi.getActiveLockCount());
        app.releaseWiFiLock();
        assertEquals(0, wifi.getActiveLockCount());
        // An extra release at zero leaves the count at 0, and the next acquire brings it back to
        // 1.
        app.releaseWiFiLock();
        app.acquireWiFiLock();
        assertEquals(1, wifi.getActiveLockCount());
    }

    @Test
    public void cacheFoldersAndScreenSize() {
        assertTrue(new File(app.getApkCacheDir()).isDirectory());
        assertTrue(new File(app.getSdcardCacheDir()).isDirectory());
        assertTrue(new File(Util.getThemeCacheDir(app)).isDirectory());
        // The static screen size must match the display metrics of the application's resources.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, ThemeApplication.getScreenWidth());
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, ThemeApplication.getScreenHeight());
    }
}
