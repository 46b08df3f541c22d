/*
 * Models one download as a Parcelable record that travels inside Intents and maps to a row of the
 * download table behind CONTENT_URI. Adds, state updates and one of the deletes match rows on type
 * plus package name. The list and lookup helpers filter mostly on state, using the numeric order
 * wait < retry < ongoing < pause < finish, so "state < STATE_PAUSE" means still active.
 * toContentValues and getContent convert between fields and columns; getContent reads by position,
 * so it depends on the order of CONTENT_PROJECTION. Most static methods are synchronized on the
 * class, so their database work does not interleave.
 */
package com.obvivio.launcher.theme.ios10.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obvivio.launcher.theme.ios10.ThemeApplication;
import com.obvivio.launcher.theme.ios10.db.LauncherProvider;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

/**
 * download task
 *
 */
public class DownloadTask implements Parcelable {

    /**
     * The download table of LauncherProvider, whose authority is the package name. Set when the
     * class is loaded, so the static queries and updates below work before any task is built.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + ThemeApplication.getInstance().getPackageName() + "/download");
    /**
     * state :
     * 1.wait ,
     * 2.retry,
     * 3.ongoing ,
     * 4.pause,
     * 5.finish;
     */
    public static final int STATE_WAIT = 1, STATE_RETRY = 2, STATE_ONGOING = 3, STATE_PAUSE = 4, STATE_FINISH = 5;
    /**
     * The default mimeType of 0 is MIME_TYPE_APK; DownloadService.downloadUrl sets
     * MIME_TYPE_APK_URL instead.
     */
    public static final int MIME_TYPE_APK = 0, MIME_TYPE_APK_URL = 1;
    /**
     * TYPE_SELF_UPDATE ： self update
     * TYPE_LAUNCHER : normal download launcher download
     * TYPE_PUSH : normal download Push download
     * TYPE_INFO_FLOW:infoflow download
     * TYPE_MIAOZHUANG:easyinstall
     */
    public static final int TYPE_SELF_UPDATE = -1, TYPE_LAUNCHER = 1, TYPE_PUSH = 2, TYPE_INFO_FLOW = 3,
            TYPE_MIAOZHUANG = 4;
    private static String TAG = "DownloadTask";
    /**
     * Local row _id, filled only by getContent. It is neither parcelled nor written by
     * toContentValues, so tasks received through an Intent carry 0.
     */
    public long mId;
    public long sId;
    /**
     * data base
     */
    public static final String
            COLUMN_RECORD_ID = "_id",
            COLUMN_SERVER_ID = "sId",
            COLUMN_TYPE = "type",
            COLUMN_TASK_NAME = "tn",
            COLUMN_TASK_VERSION = "tv",
            COLUMN_TASK_VERSION_CODE = "tvc",
            COLUMN_TASK_SIZE = "ts",
            COLUMN_DOWNLOAD_URL = "du",
            COLUMN_DOWNLOAD_TIME = "dt",
            COLUMN_IMAGE_URL = "iu",
            COLUMN_STATE = "state",
            COLUMN_PKG = "pkg",
            COLUMN_CRC32 = "c32",
            COLUMN_MIME_TYPE = "mimeType",
            COLUMN_MIAOZHUANG = "mz",
            COLUMN_FROM_ID = "fromId";
    /**
     * This order fixes the indices getContent reads, from _id at 0 to fromId at 15. Reordering or
     * adding a column means changing getContent too.
     */
    private static final String[] CONTENT_PROJECTION = {
            COLUMN_RECORD_ID, COLUMN_SERVER_ID, COLUMN_TYPE, COLUMN_TASK_NAME, COLUMN_TASK_VERSION,
            COLUMN_TASK_VERSION_CODE, COLUMN_TASK_SIZE, COLUMN_DOWNLOAD_URL, COLUMN_DOWNLOAD_TIME,
            COLUMN_IMAGE_URL, COLUMN_STATE, COLUMN_PKG,
            COLUMN_CRC32, COLUMN_MIME_TYPE, COLUMN_MIAOZHUANG, COLUMN_FROM_ID};
    /**
     * 任务名称
     */
    public String title,
    /**
     * 版本名称
     */
    version,
    /**
     * 包名
     */
    pkg,
    /**
     * 下载url
     */
    downloadUrl,
    imageUrl,
    path,
    /**
     * crc32校验码
     */
    crc32;
    public int versionCode;
    public long taskSize,
    /**
     * 已经下载的大小
     */
    currDownloadSize,
    /**
     * 下载开始时间
     */
    downloadTime;
    /**
     * 下载类型
     *
     * @see #TYPE_SELF_UPDATE for our own app update
     * @see #TYPE_LAUNCHER for launcher (including PN) download
     * @see #TYPE_PUSH for push download
     */
    public int type, state, mimeType, miaozhuang;
    public long fromId;
    /**
     * Kept only in memory and in parcels; no column stores it, so tasks loaded by getContent start
     * with false.
     */
    public boolean isInstalled;
    /**
     * 下载任务的图标
     */
    public Drawable iconDrawable;

    /**
     * New tasks start waiting with an empty path. path and currDownloadSize have no column, so
     * getContent leaves them at these defaults.
     */
    public DownloadTask() {
        this.state = STATE_WAIT;
        path = "";
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, including the second
     * currDownloadSize and isInstalled entries, where the second read replaces the first. A change
     * on one side must be matched on the other.
     */
    private DownloadTask(Parcel parcel) {
        this.state = STATE_WAIT;
        path = "";
        this.sId = parcel.readLong();
        this.pkg = parcel.readString();
        this.title = parcel.readString();
        this.version = parcel.readString();
        this.versionCode = parcel.readInt();
        this.taskSize = parcel.readLong();
        this.downloadUrl = parcel.readString();
        this.downloadTime = parcel.readLong();
        this.imageUrl = parcel.readString();
        this.currDownloadSize = parcel.readLong();
        this.state = parcel.readInt();
        this.isInstalled = parcel.readInt() != 0;
        this.type = parcel.readInt();
        this.mimeType = parcel.readInt();
        this.currDownloadSize = parcel.readLong();
        this.isInstalled = parcel.readInt() != 0;
        this.miaozhuang = parcel.readInt();
        this.fromId = parcel.readLong();
        this.path = parcel.readString();
    }

    /**
     * Leaves out _id, so inserts get a fresh row id and updates leave the id alone; path,
     * currDownloadSize and isInstalled are not stored.
     */
    public ContentValues toContentValues() {
        ContentValues sContentValues = new ContentValues();
        sContentValues.put(COLUMN_SERVER_ID, sId);
        sContentValues.put(COLUMN_TYPE, type);
        sContentValues.put(COLUMN_TASK_NAME, title);
        sContentValues.put(COLUMN_TASK_VERSION, version);
        sContentValues.put(COLUMN_TASK_VERSION_CODE, versionCode);
        sContentValues.put(COLUMN_TASK_SIZE, taskSize);
        sContentValues.put(COLUMN_DOWNLOAD_URL, downloadUrl);
        sContentValues.put(COLUMN_DOWNLOAD_TIME, downloadTime);
        sContentValues.put(COLUMN_IMAGE_URL, imageUrl);
        sContentValues.put(COLUMN_STATE, state);
        sContentValues.put(COLUMN_PKG, pkg);
        sContentValues.put(COLUMN_CRC32, crc32);
        sContentValues.put(COLUMN_MIME_TYPE, mimeType);
        sContentValues.put(COLUMN_MIAOZHUANG, miaozhuang);
        sContentValues.put(COLUMN_FROM_ID, fromId);
        return sContentValues;
    }

    /**
     * Reads by position, so the cursor must come from a query with CONTENT_PROJECTION. Fields
     * without a column keep the constructor defaults.
     */
    public static DownloadTask getContent(Cursor c) {
        DownloadTask sTask = new DownloadTask();
        sTask.mId = c.getLong(0);
        sTask.sId = c.getLong(1);
        sTask.type = c.getInt(2);
        sTask.title = c.getString(3);
        sTask.version = c.getString(4);
        sTask.versionCode = c.getInt(5);
        sTask.taskSize = c.getLong(6);
        sTask.downloadUrl = c.getString(7);
        sTask.downloadTime = c.getLong(8);
        sTask.imageUrl = c.getString(9);
        sTask.state = c.getInt(10);
        sTask.pkg = c.getString(11);
        sTask.crc32 = c.getString(12);
        sTask.mimeType = c.getInt(13);
        sTask.miaozhuang = c.getInt(14);
        sTask.fromId = c.getLong(15);
        return sTask;
    }

    public String[] getContentProjection() {
        return CONTENT_PROJECTION;
    }

    /**
     * Upserts by type and package. If a row with both exists, the task is reset to STATE_WAIT and
     * all its mapped columns overwrite that row; otherwise a new row is inserted. For example,
     * re-adding a finished download of the same package and type turns the old row back into a
     * waiting one.
     */
    public synchronized static void addDownloadTask(Context context, DownloadTask sTask) {
        String where = COLUMN_TYPE + " = ? and " + COLUMN_PKG + " = ? ";
        String[] args = {String.valueOf(sTask.type), sTask.pkg};
        Cursor cursor = null;
        try {
            cursor = LauncherProvider.query(context, CONTENT_URI, CONTENT_PROJECTION, where, args, null);
            if (cursor.moveToFirst()) {
                sTask.state = STATE_WAIT;
                // The cursor is closed before writing, since only whether it had a row mattered.
                LauncherProvider.closeCursor(cursor);
                LauncherProvider.update(context, CONTENT_URI, sTask.toContentValues(), where, args);
            } else {
                LauncherProvider.closeCursor(cursor);
                context.getContentResolver().insert(CONTENT_URI, sTask.toContentValues());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LauncherProvider.closeCursor(cursor);
            context.getContentResolver().insert(CONTENT_URI, sTask.toContentValues());
        } finally {
            LauncherProvider.closeCursor(cursor);
        }
    }

    /**
     * When pkg is empty, does nothing, not even the in-memory state change. Otherwise writes the
     * new state with server id, title, size, version and image URL onto the row for this type and
     * package; URL, time, checksum and mime type keep their stored values.
     */
    public synchronized void updateState(Context context, int state) {
        if (!TextUtils.isEmpty(pkg)) {
            this.state = state;
            ContentValues values = new ContentValues();
            values.put(COLUMN_STATE, state);
            values.put(COLUMN_SERVER_ID, sId);
            values.put(COLUMN_TASK_NAME, title);
            values.put(COLUMN_TASK_SIZE, taskSize);
            values.put(COLUMN_TASK_VERSION, version);
            values.put(COLUMN_TASK_VERSION_CODE, versionCode);
            values.put(COLUMN_IMAGE_URL, imageUrl);
            String where = COLUMN_TYPE + " = ? and " + COLUMN_PKG + " = ?";
            String[] args = {String.valueOf(type), pkg};
            LauncherProvider.update(context, CONTENT_URI, values, where, args);
        }
    }

    /**
     * Removes only finished rows of the package, across all types; waiting, active and paused rows
     * stay.
     */
    public synchronized static void deleteDownloadTask(Context context, String pkg) {
        String where = COLUMN_PKG + " = ? and " + COLUMN_STATE + " = ? ";
        String[] args = {pkg, String.valueOf(STATE_FINISH)};
        LauncherProvider.delete(context, CONTENT_URI, where, args);
    }

    /**
     * Removes the row for this task's type and package, whatever its state.
     */
    public synchronized static void deleteDownloadTask(Context context, DownloadTask sDownloadTask) {
        String where = COLUMN_TYPE + " = ? and " + COLUMN_PKG + " = ? ";
        String[] args = {String.valueOf(sDownloadTask.type), sDownloadTask.pkg};
        LauncherProvider.delete(context, CONTENT_URI, where, args);
    }

    /**
     * 还在下载的任务数量(未完成且未暂停的)
     */
    public synchronized static int getDownloadingCount() {
        // Counts rows in states 1 to 3 (wait, retry, ongoing); returns 0 if the count throws.
        int i = 0;
        try {
            Context context = ThemeApplication.getInstance().getApplicationContext();
            String where = COLUMN_STATE + " < ? ";
            String[] args = {String.valueOf(STATE_PAUSE)};
            i = LauncherProvider.count(context, CONTENT_URI, where, args);
        } catch (Exception e) { // do nothing
        }
        return i;
    }

    /**
     * 按状态排序后，根据位置获取正在下载的一个task
     */
    public synchronized static DownloadTask loadOneDownloadingTask(Context context, int id) {
        // Active rows sorted by state, so waiting tasks come before retrying and ongoing ones.
        String orderBy = COLUMN_STATE + " asc ";
        String where = COLUMN_STATE + " < ?";
        String[] args = {String.valueOf(STATE_PAUSE)};
        Cursor cursor = null;
        DownloadTask task = null;
        try {
            cursor = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, where, args, orderBy);
            // A fresh cursor sits before the first row, so move(id + 1) lands on position id; id 0
            // gives the first row. Moving past the end returns false, and the method returns null.
            boolean isHasDownloadTask = cursor.move(id + 1);
            if (!isHasDownloadTask) {
                return null;
            } else {
                task = DownloadTask.getContent(cursor);
            }

        } catch (Exception e) {
            // On a failure, the result stays null.
            e.printStackTrace();
        } finally {
            LauncherProvider.closeCursor(cursor);
        }
        return task;
    }

    /**
     * Returns null for an empty package and an empty list when nothing matches or the query fails.
     * Otherwise returns every row of that package across all types.
     */
    public synchronized static ArrayList<DownloadTask> getDownloadTask(Context ctx, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        String where = COLUMN_PKG + " = ? ";
        String[] selectionArgs = {pkg};
        ArrayList<DownloadTask> list = new ArrayList<DownloadTask>();
        Cursor c = null;
        try {
            c = ctx.getContentResolver().query(DownloadTask.CONTENT_URI, CONTENT_PROJECTION, where, selectionArgs, null);
            while (c.moveToNext()) {
                DownloadTask task = DownloadTask.getContent(c);
                list.add(task);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LauncherProvider.closeCursor(c);
        }
        return list;
    }

    /**
     * Looks up by type and exact download URL and returns the first match. Returns null for an
     * empty URL, no match or a failure.
     */
    public synchronized static DownloadTask getDownloadTaskWithUrl(Context ctx, int type, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String where = COLUMN_TYPE + " = ? and " + COLUMN_DOWNLOAD_URL + " = ? ";
        String[] selectionArgs = {String.valueOf(type), url};
        Cursor c = null;
        DownloadTask task = null;
        try {
            c = ctx.getContentResolver().query(DownloadTask.CONTENT_URI, CONTENT_PROJECTION, where, selectionArgs, null);
            if (!c.moveToNext()) {
                return null;
            } else {
                task = DownloadTask.getContent(c);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LauncherProvider.closeCursor(c);
        }
        return task;
    }

    /**
     * Returns the first row matching package and type, or null when pkg is empty or nothing
     * matches.
     */
    public synchronized static DownloadTask getDownloadTask(Context ctx, int type, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        String where = COLUMN_PKG + " = ? and " + COLUMN_TYPE + " = ? ";
        String[] selectionArgs = {pkg, String.valueOf(type)};
        return getDownloadTask(ctx, where, selectionArgs);
    }

    /**
     * Called only from the synchronized getDownloadTask above, so it runs under the class lock.
     */
    private static DownloadTask getDownloadTask(Context ctx, String where, String[] selectionArgs) {
        DownloadTask task = null;
        Cursor c = null;
        try {
            c = ctx.getContentResolver().query(DownloadTask.CONTENT_URI, CONTENT_PROJECTION, where, selectionArgs, null);
            if (!c.moveToFirst()) {
                return null;
            } else {
                task = DownloadTask.getContent(c);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LauncherProvider.closeCursor(c);
        }
        return task;
    }

    /**
     * Every row, in the provider's default order.
     */
    public synchronized static ArrayList<DownloadTask> getAllDownloadTasks() {
        return getDownloadTasks(null, null);

    }

    /**
     * Every row that is not finished, paused ones included (states 1 to 4).
     */
    public synchronized static ArrayList<DownloadTask> getAllAutoUpdateTasks() {
        String where = COLUMN_STATE + " < ? ";
        String[] selectionArgs = {String.valueOf(STATE_FINISH)};
        return getDownloadTasks(where, selectionArgs);
    }

    public synchronized static ArrayList<DownloadTask> getAllPausedTasks() {
        String where = COLUMN_STATE + " = ? ";
        String[] selectionArgs = {String.valueOf(STATE_PAUSE)};
        return getDownloadTasks(where, selectionArgs);

    }

    /**
     * Rows in states 1 to 3; paused and finished rows are left out.
     */
    public synchronized static ArrayList<DownloadTask> getAllDownloadingTasks() {
        String where = COLUMN_STATE + " < ? ";
        String[] selectionArgs = {String.valueOf(STATE_PAUSE)};
        return getDownloadTasks(where, selectionArgs);
    }

    /**
     * Uses the application context, and a null where returns every row. A failure is logged, and
     * whatever rows were read before it are returned.
     */
    private static ArrayList<DownloadTask> getDownloadTasks(String where, String[] selectionArgs) {
        Context sContext = ThemeApplication.getInstance().getApplicationContext();
        ArrayList<DownloadTask> downloadTasks = new ArrayList<DownloadTask>();
        Cursor c = null;
        try {
            c = sContext.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, where, selectionArgs, null);
            while (c.moveToNext()) {
                DownloadTask downloadTask = DownloadTask.getContent(c);
                downloadTasks.add(downloadTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LauncherProvider.closeCursor(c);
        }
        return downloadTasks;

    }

    /**
     * Maps package name to task for one type. When two rows share a package, the later row in
     * cursor order replaces the earlier one.
     */
    public synchronized static HashMap<String, DownloadTask> getDownloadTasks(int type) {
        Context sContext = ThemeApplication.getInstance().getApplicationContext();
        String where = COLUMN_TYPE + " = ? ";
        String[] selectionArgs = {String.valueOf(type)};
        HashMap<String, DownloadTask> downloadTasks = new HashMap<String, DownloadTask>();
        Cursor c = null;
        try {
            c = sContext.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, where, selectionArgs, null);
            while (c.moveToNext()) {
                DownloadTask downloadTask = DownloadTask.getContent(c);
                downloadTasks.put(downloadTask.pkg, downloadTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LauncherProvider.closeCursor(c);
        }
        return downloadTasks;
    }

    /**
     * Turns every paused row back into waiting, across all types; finished rows are untouched.
     */
    public synchronized static void goonAllAutoDownloadingTasks() {
        Context sContext = ThemeApplication.getInstance().getApplicationContext();
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATE, STATE_WAIT);
        String where = COLUMN_STATE + " = ? ";
        String[] selectionArgs = {String.valueOf(STATE_PAUSE)};
        sContext.getContentResolver().update(CONTENT_URI, values, where, selectionArgs);

    }

    /**
     * Moves every waiting, retrying or ongoing row to paused across all types; same effect as
     * pauseAllDownloadingTasks.
     */
    public synchronized static void pauseAllAutoDownloadingTasks() {
        Context sContext = ThemeApplication.getInstance().getApplicationContext();
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATE, STATE_PAUSE);
        String where = COLUMN_STATE + " < ? ";
        String[] selectionArgs = {String.valueOf(STATE_PAUSE)};
        sContext.getContentResolver().update(CONTENT_URI, values, where, selectionArgs);
    }

    public synchronized static void pauseAllDownloadingTasks() {
        Context sContext = ThemeApplication.getInstance().getApplicationContext();
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATE, STATE_PAUSE);
        String where = COLUMN_STATE + " < ? ";
        String[] selectionArgs = {String.valueOf(STATE_PAUSE)};
        sContext.getContentResolver().update(CONTENT_URI, values, where, selectionArgs);
    }

    /**
     * Built from type and package, the pair the row updates and deletes match on; pkg must be
     * non-null or this throws. For example, type 1 gives 31 * (31 * 17 + 1) = 16368, plus
     * pkg.hashCode().
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + this.type;
        result = 31 * result + this.pkg.hashCode();
        return result;
    }

    /**
     * mId and crc32 are not written, so they arrive as 0 and null. The order must stay in step
     * with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.sId);
        dest.writeString(this.pkg);
        dest.writeString(this.title);
        dest.writeString(this.version);
        dest.writeInt(this.versionCode);
        dest.writeLong(this.taskSize);
        dest.writeString(this.downloadUrl);
        dest.writeLong(this.downloadTime);
        dest.writeString(this.imageUrl);
        dest.writeLong(this.currDownloadSize);
        dest.writeInt(this.state);
        dest.writeInt(this.isInstalled ? 1 : 0);
        dest.writeInt(this.type);
        dest.writeInt(this.mimeType);
        dest.writeLong(this.currDownloadSize);
        dest.writeInt(this.isInstalled ? 1 : 0);
        dest.writeInt(this.miaozhuang);
        dest.writeLong(this.fromId);
        dest.writeString(this.path);
    }

    // 供ComparatorImpl排序使用: tasks not installed come before installed ones
    public int compare(DownloadTask rhs) {
        // For example, a not-installed task against an installed rhs returns -1, the reverse
        // returns 1, and equal flags return 0.
        return isInstalled == rhs.isInstalled ? 0 : (rhs.isInstalled ? -1 : 1);

    }

    /**
     * Rebuilds tasks through the private Parcel constructor.
     */
    public static final Creator<DownloadTask> CREATOR = new Creator<DownloadTask>() {

        @Override
        public DownloadTask createFromParcel(Parcel source) {
            return new DownloadTask(source);
        }

        @Override
        public DownloadTask[] newArray(int size) {
            return new DownloadTask[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Orders by the installed flag through compare; any argument that is not a DownloadTask
     * compares as equal (0).
     */
    public static class ComparatorImpl implements Comparator<Object> {
        @Override
        public int compare(Object lhs, Object rhs) {
            int result = 0;
            if (lhs instanceof DownloadTask && rhs instanceof DownloadTask) {

                DownloadTask lhsp = (DownloadTask) lhs;
                DownloadTask rhsp = (DownloadTask) rhs;
                result = lhsp.compare(rhsp);
            }
            return result;
        }
    }

    /**
     * Column names for a statistics record; COLUMN_TYPE and COLUMN_RECORD_ID use the same strings
     * as the download table's type and _id columns.
     */
    public final static class Statistics {

        public static final String COLUMN_TIME = "time";

        public static final String COLUMN_COUNT = "count";

        public static final String COLUMN_TYPE = "type";

        public static final String COLUMN_DATA = "data";

        public static final String COLUMN_ACTION = "action";

        public static final String COLUMN_NET_STATE = "netState";

        public static final String COLUMN_RECORD_ID = "_id";

    }
}
