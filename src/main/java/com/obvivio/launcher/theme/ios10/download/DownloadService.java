/*
 * Gives callers static helpers that pack a download command into an Intent and start this service
 * with it. The action code goes in the "action" extra and, for most commands, a task type and a
 * DownloadTask (or a list of them) go under "type" and "task". The IntentService hands each Intent
 * to onHandleIntent on its worker thread, one at a time, which reads the code back and calls the
 * matching method on the DownloadTaskManager singleton. Adding and resuming tasks first check the
 * network and are dropped with a toast when offline. Pausing, deleting, starting, the bulk
 * commands and connectivity changes run regardless.
 */
package com.obvivio.launcher.theme.ios10.download;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obvivio.launcher.theme.ios10.R;
import com.obvivio.launcher.theme.ios10.ThemeApplication;
import com.obvivio.launcher.theme.ios10.net.NetworkStatus;
import com.obvivio.launcher.theme.ios10.util.Util;

import java.util.ArrayList;

/**
 * 下载service
 *
 */
public class DownloadService extends IntentService {

    private static final String TAG = "DownloadService";
    /**
     * Public so other components can send a connectivity-changed command through
     * actionDownloadService. The handler then reads the current network state and passes it to the
     * task manager.
     */
    public static final String ACTION_CONNECTIVITY = "h";
    /**
     * Codes are matched with equals in onHandleIntent, so each must stay distinct from the others
     * and from ACTION_CONNECTIVITY.
     */
    private static final String ACTION_START_DOWNLOAD = "a",
            ACTION_ADD_DOWNLOAD_TASK = "b",
            ACTION_PAUSE_DOWNLOAD_TASK = "c",
            ACTION_DELETE_DOWNLOAD_TASK = "d",
            ACTION_GOON_DOWNLOAD_TASK = "e",
            ACTION_PAUSE_ALL_DOWNLOAD_TASK = "f",
            ACTION_GOON_ALL_DOWNLOAD_TASK = "g";

    /**
     * Sends only the action code, with no type or task extras, so the handler sees type 0. Suited
     * to the task-less actions such as ACTION_CONNECTIVITY.
     */
    public static void actionDownloadService(Context context, String action) {
        Intent sIntent = new Intent(context, DownloadService.class);
        sIntent.putExtra("action", action);
        context.startService(sIntent);
    }

    public static void startDownload(Context context) {
        Intent sIntent = new Intent(context, DownloadService.class);
        sIntent.putExtra("action", ACTION_START_DOWNLOAD);
        context.startService(sIntent);
    }

    /**
     * Uses server id 0 and a null title, which downloadUrl replaces with a file name taken from
     * the URL.
     */
    public static void downloadUrlWithPkg(Context context, int type, String downloadUrl, String pkg) {
        downloadUrl(context, type, downloadUrl, 0, pkg, null);
    }

    public static void downloadUrl(Context context, int type, String downloadUrl, long sId, String pkg, String title) {
        // A null or empty title falls back to the file name Util derives from the URL.
        if (title == null || title.equals("")) {
            title = Util.getFileNameFromUri(downloadUrl);
        }
        DownloadTask sDownloadTask = new DownloadTask();
        sDownloadTask.sId = sId;
        sDownloadTask.pkg = pkg;
        sDownloadTask.type = type;
        sDownloadTask.downloadUrl = downloadUrl;
        sDownloadTask.title = title;
        // Time-stamped now and marked as a URL download; state stays STATE_WAIT from the
        // DownloadTask constructor.
        sDownloadTask.downloadTime = System.currentTimeMillis();
        sDownloadTask.mimeType = DownloadTask.MIME_TYPE_APK_URL;
        DownloadService.addDownloadTask(context, type, sDownloadTask);
    }

    /**
     * 升级pkg应用
     *
     * @param type       具体参考DownloadTask.TYPE_LAUNCHER,TYPE_PUSH
     */
    public static void downloadApp(Context context, int type, String pkg, String url, String version, int versionCode) {
        // Leaves title, server id and downloadTime at their defaults and mimeType at 0, which is
        // MIME_TYPE_APK, unlike downloadUrl.
        DownloadTask sDownloadTask = new DownloadTask();
        sDownloadTask.pkg = pkg;
        sDownloadTask.downloadUrl = url;
        sDownloadTask.version = version;
        sDownloadTask.versionCode = versionCode;
        DownloadService.addDownloadTask(context, type, sDownloadTask);
    }

    /**
     * 增加下载任务，一个
     */
    public static void addDownloadTask(Context context, int type, DownloadTask downloadTask) {
        // Wrapped in a one-element list because the add handler reads the "task" extra only as a
        // parcelable list.
        ArrayList<DownloadTask> sList = new ArrayList<DownloadTask>();
        sList.add(downloadTask);
        addDownloadTask(context, type, sList);
    }

    /**
     * 增加下载任务
     */
    private static void addDownloadTask(Context context, int type, ArrayList<DownloadTask> sList) {
        Intent sIntent = new Intent(context, DownloadService.class);
        sIntent.putExtra("action", ACTION_ADD_DOWNLOAD_TASK);
        // The type is sent separately and written onto every task in the handler, replacing
        // whatever type the tasks carried.
        sIntent.putExtra("type", type);
        sIntent.putExtra("task", sList);
        context.startService(sIntent);
    }

    /**
     * Like the delete and resume helpers below, sends one task under "task" along with a type; the
     * handler overwrites the task's type with this argument before calling the manager.
     */
    public static void pauseDownloadTask(Context context, int type, DownloadTask sDownloadTask) {
        Intent sIntent = new Intent(context, DownloadService.class);
        sIntent.putExtra("action", ACTION_PAUSE_DOWNLOAD_TASK);
        sIntent.putExtra("type", type);
        sIntent.putExtra("task", sDownloadTask);
        context.startService(sIntent);
    }

    public static void deleteDownloadTask(Context context, int type, DownloadTask sDownloadTask) {
        Intent sIntent = new Intent(context, DownloadService.class);
        sIntent.putExtra("action", ACTION_DELETE_DOWNLOAD_TASK);
        sIntent.putExtra("type", type);
        sIntent.putExtra("task", sDownloadTask);
        context.startService(sIntent);
    }

    public static void goOnDownloadTask(Context context, int type, DownloadTask sDownloadTask) {
        Intent sIntent = new Intent(context, DownloadService.class);
        sIntent.putExtra("action", ACTION_GOON_DOWNLOAD_TASK);
        sIntent.putExtra("type", type);
        sIntent.putExtra("task", sDownloadTask);
        context.startService(sIntent);
    }

    /**
     * The type extra is sent, but the handler does not read it for this action and pauses every
     * task.
     */
    public static void pauseAllDownloadTask(Context context, int type) {
        Intent sIntent = new Intent(context, DownloadService.class);
        sIntent.putExtra("action", ACTION_PAUSE_ALL_DOWNLOAD_TASK);
        sIntent.putExtra("type", type);
        context.startService(sIntent);
    }

    public static void goonAllDownloadTask(Context context) {
        Intent sIntent = new Intent(context, DownloadService.class);
        sIntent.putExtra("action", ACTION_GOON_ALL_DOWNLOAD_TASK);
        context.startService(sIntent);
    }

    /**
     * IntentService needs a name for its worker thread; the log tag is reused.
     */
    public DownloadService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents are handled one at a time on the worker thread, so commands reach the task
        // manager in the order they were sent.
        if (intent != null) {
            String action = intent.getStringExtra("action");
            Log.i(TAG, "action=" + action);
            Bundle args = intent.getExtras();
            // Bundle.getInt returns 0 when no type was sent, as for start, resume-all and
            // connectivity, where the type goes unused.
            int type = args.getInt("type");
            if (ACTION_START_DOWNLOAD.equals(action)) {
                DownloadTaskManager.getInstance().startDownloadTask();
            } else if (ACTION_ADD_DOWNLOAD_TASK.equals(action)) {
                // When offline, the whole batch is dropped after a toast rather than queued for
                // later.
                if (this.downloadPre()) {
                    ArrayList<DownloadTask> sList = args.getParcelableArrayList("task");
                    for (DownloadTask sDownloadTask : sList) {
                        sDownloadTask.type = type;
                        DownloadTaskManager.getInstance().addDownloadTask(sDownloadTask);
                    }
                }
            } else if (ACTION_PAUSE_DOWNLOAD_TASK.equals(action)) {
                DownloadTask sDownloadTask = args.getParcelable("task");
                sDownloadTask.type = type;
                DownloadTaskManager.getInstance().pauseDownloadTask(sDownloadTask);
            } else if (ACTION_DELETE_DOWNLOAD_TASK.equals(action)) {
                DownloadTask sDownloadTask = args.getParcelable("task");
                sDownloadTask.type = type;
                DownloadTaskManager.getInstance().deleteDownloadTask(sDownloadTask);
            } else if (ACTION_GOON_DOWNLOAD_TASK.equals(action)) {
                if (this.downloadPre()) {
                    DownloadTask sDownloadTask = args.getParcelable("task");
                    sDownloadTask.type = type;
                    DownloadTaskManager.getInstance().goOnDownloadTask(sDownloadTask);
                }
            } else if (ACTION_PAUSE_ALL_DOWNLOAD_TASK.equals(action)) {
                DownloadTaskManager.getInstance().pauseAllTasks();
            } else if (ACTION_GOON_ALL_DOWNLOAD_TASK.equals(action)) {
                DownloadTaskManager.getInstance().goonAllTasks();
            } else if (ACTION_CONNECTIVITY.equals(action)) {
                // The network state is read when the Intent is handled, not when it was sent.
                int sConnectionResult = NetworkStatus.getInstance().getNetWorkState();
                DownloadTaskManager.getInstance().onConnectionStateChanged(sConnectionResult);
            }
        }
    }

    /**
     * Returns true when connected; otherwise it shows the not-connected toast and returns false,
     * so the caller skips its work.
     */
    private boolean downloadPre() {
        boolean result = true;
        if (!NetworkStatus.getInstance().isConnected()) {
            result = false;
            ThemeApplication.getInstance().showToast(R.string.net_unconnect);
        }
        return result;
    }
}
