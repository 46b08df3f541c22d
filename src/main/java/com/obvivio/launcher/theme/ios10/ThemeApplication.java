/*
 * Holds process-wide state for the app. onCreate stores the instance in a static field, caches the
 * screen size and builds a Handler, so static getters and getInstance return useful values only
 * after it has run. showToast sends messages to that Handler, which then shows the toast. The wake
 * lock and Wi-Fi lock are guarded by counters, so nested acquire and release calls share one
 * system lock. The LauncherProvider is held weakly and must be registered with setLauncherProvider
 * before getLauncherProvider is called.
 */
package com.obvivio.launcher.theme.ios10;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvivio.launcher.theme.ios10.db.LauncherProvider;

import java.io.File;
import java.lang.ref.WeakReference;

public class ThemeApplication extends Application {
    private static ThemeApplication mInstance;
    /**
     * Both sizes stay 0 until onCreate runs.
     */
    private static int mScreenHeight = 0;
    private static int mScreenWidth = 0;
    private static String TAG = ThemeApplication.class.getSimpleName();
    private MyHandler mHandler;
    /**
     * Weak, so this holder does not keep the provider alive; get returns null once it is
     * collected.
     */
    WeakReference<LauncherProvider> mLauncherProvider;
    private boolean isSdcardAvailable = true;
    private WifiManager.WifiLock wifiLock = null;
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * Counts acquire calls not yet matched by a release; the lock is taken at 1 and freed at 0.
     */
    private int mWiFiFlag = 0;
    private int mPowerFlag = 0;

    static class MyHandler extends Handler {
        public static final int MSG_IMAGE_TOAST = 2;
        public static final int MSG_TOAST = 1;
        private Context mAppContext;

        public MyHandler(Context context) {
            this.mAppContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored.
            switch (msg.what) {
                case MSG_TOAST:
                    // A null obj shows the text "null".
                    String sToastMsg = String.valueOf(msg.obj);
                    Toast.makeText(this.mAppContext, sToastMsg, Toast.LENGTH_SHORT).show();
                    return;
                case MSG_IMAGE_TOAST:
                    // For MSG_IMAGE_TOAST, obj must be a Bitmap or this cast throws.
                    Bitmap sBitmap = (Bitmap) msg.obj;
                    ImageView sImageView = new ImageView(this.mAppContext);
                    sImageView.setImageBitmap(sBitmap);
                    // A Toast with a custom view and no duration set uses the default, unlike the
                    // text toast.
                    Toast sToast = new Toast(this.mAppContext);
                    sToast.setView(sImageView);
                    sToast.show();
                    return;
                default:
                    return;
            }
        }
    }

    public static ThemeApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // Application.onCreate runs on the main thread, so this Handler uses the main looper and
        // handles its messages there.
        this.mHandler = new MyHandler(this);
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    public void setLauncherProvider(LauncherProvider mLauncherProvider) {
        this.mLauncherProvider = new WeakReference<>(mLauncherProvider);
    }

    public LauncherProvider getLauncherProvider() {
        return this.mLauncherProvider.get();
    }

    public Handler getHandler() {
        return this.mHandler;
    }

    public static int getScreenWidth() {
        return mScreenWidth;
    }

    public static int getScreenHeight() {
        return mScreenHeight;
    }

    public String getApkCacheDir() {
        File cacheFile = new File(Environment.getExternalStorageDirectory().toString(), "apk");
        // The mkdirs result is ignored; the path is returned whether or not the directory exists.
        cacheFile.mkdirs();
        return cacheFile.getAbsolutePath();
    }

    public String getSdcardCacheDir() {
        File cacheDir = getExternalCacheDir();
        // Without an app-specific external cache dir, the usual Android/data/<package>/cache path
        // is built by hand under external storage.
        if (cacheDir == null) {
            cacheDir = new File(Environment.getExternalStorageDirectory().toString() + "/Android/data/" + getPackageName() + "/cache");
            cacheDir.mkdirs();
        }
        return cacheDir.getAbsolutePath();
    }

    public boolean isSdcardAvailable() {
        return this.isSdcardAvailable;
    }

    public void setSdcardAvailable(boolean isSdcardAvailable) {
        this.isSdcardAvailable = isSdcardAvailable;
    }

    public void showToast(int resId) {
        showToast(getResources().getString(resId));
    }

    public void showToast(String strMsg) {
        Message sMessage = this.mHandler.obtainMessage(MyHandler.MSG_TOAST);
        sMessage.obj = strMsg;
        this.mHandler.sendMessage(sMessage);
    }

    // Counted: only the first caller actually acquires the lock.
    public void acquireWakeLock() {
        this.mPowerFlag++;
        // Two acquires then two releases: the count goes 1, 2, 1, 0, and the system lock is
        // created and held only once.
        if (this.mPowerFlag <= 1 && this.mWakeLock == null) {
            Log.i(TAG, "Acquiring wake lock");
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen may turn off.
            this.mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
            this.mWakeLock.acquire();
        }
    }

    public void releaseWakeLock() {
        // Extra releases at a count of 0 do nothing, so the count never goes negative.
        if (this.mPowerFlag >= 1) {
            this.mPowerFlag--;
            if (this.mPowerFlag <= 0) {
                if (this.mWakeLock != null && this.mWakeLock.isHeld()) {
                    this.mWakeLock.release();
                    // Cleared so the next first acquire creates a fresh lock.
                    this.mWakeLock = null;
                }
            }
        }
    }

    public void acquireWiFiLock() {
        this.mWiFiFlag++;
        if (this.mWiFiFlag <= 1) {
            // Unlike the wake lock, the Wi-Fi lock object is created once and reused after
            // release.
            if (this.wifiLock == null) {
                this.wifiLock = ((WifiManager) getSystemService(WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "kanbox");
            }
            if (!this.wifiLock.isHeld()) {
                // Not reference-counted, so one release frees it; nesting is tracked by mWiFiFlag
                // instead.
                this.wifiLock.setReferenceCounted(false);
                this.wifiLock.acquire();
                Log.i(TAG, "wifi lock=" + this.wifiLock.toString());
            }
        }
    }

    public void releaseWiFiLock() {
        if (this.mWiFiFlag >= 1) {
            this.mWiFiFlag--;
            if (this.mWiFiFlag <= 0) {
                if (this.wifiLock != null && this.wifiLock.isHeld()) {
                    Log.i(TAG, "Releasing wifi lock");
                    this.wifiLock.release();
                }
            }
        }
    }
}
