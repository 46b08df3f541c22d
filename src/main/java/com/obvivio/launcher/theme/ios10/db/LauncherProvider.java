/*
 * Stores download records in one SQLite table and serves them to the rest of the app through the
 * ContentProvider calls. DatabaseHelper creates the table on first open, using the column names
 * kept in DownloadTask. Every provider operation first resolves its URI to that table with
 * getTable, which rejects any other URI, and then runs the matching SQLiteDatabase call. Queries
 * register for change notifications on their URI, and inserts, updates and deletes that change
 * rows notify that URI. The static helpers go through the ContentResolver rather than the
 * database, so callers reach the provider by URI.
 */
package com.obvivio.launcher.theme.ios10.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.obvivio.launcher.theme.ios10.ThemeApplication;
import com.obvivio.launcher.theme.ios10.download.DownloadTask;

/**
 * Keeps the download records in the table "download", reached through
 * content://<package name>/download.
 */
public class LauncherProvider extends ContentProvider {

	private static final String DATABASE_NAME = "launcher.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database instead of
	 * onCreate.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_DOWNLOAD = "download";

	private DatabaseHelper mOpenHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The record id is the AUTOINCREMENT primary key, so it is the row id that insert
			// appends to the returned URI.
			db.execSQL("CREATE TABLE " + TABLE_DOWNLOAD + " ("
					+ DownloadTask.COLUMN_RECORD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ DownloadTask.COLUMN_SERVER_ID + " INTEGER,"
					+ DownloadTask.COLUMN_TYPE + " INTEGER,"
					+ DownloadTask.COLUMN_TASK_NAME + " TEXT,"
					+ DownloadTask.COLUMN_TASK_VERSION + " TEXT,"
					+ DownloadTask.COLUMN_TASK_VERSION_CODE + " INTEGER,"
					+ DownloadTask.COLUMN_TASK_SIZE + " INTEGER,"
					+ DownloadTask.COLUMN_DOWNLOAD_URL + " TEXT,"
					+ DownloadTask.COLUMN_DOWNLOAD_TIME + " INTEGER,"
					+ DownloadTask.COLUMN_IMAGE_URL + " TEXT,"
					+ DownloadTask.COLUMN_STATE + " INTEGER,"
					+ DownloadTask.COLUMN_PKG + " TEXT,"
					+ DownloadTask.COLUMN_CRC32 + " TEXT,"
					+ DownloadTask.COLUMN_MIME_TYPE + " INTEGER,"
					+ DownloadTask.COLUMN_MIAOZHUANG + " INTEGER,"
					+ DownloadTask.COLUMN_FROM_ID + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		// No database is opened here; the file is created or opened on the first
		// getReadableDatabase or getWritableDatabase call.
		mOpenHelper = new DatabaseHelper(getContext());
		// Providers are created before Application.onCreate, so the application comes from the context.
		((ThemeApplication) getContext().getApplicationContext()).setLauncherProvider(this);
		return true;
	}

	/**
	 * The first path segment names the table; only "download" is kept here.
	 */
	private static String getTable(Uri uri) {
		String table = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
		if (!TABLE_DOWNLOAD.equals(table)) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return table;
	}

	@Override
	public String getType(Uri uri) {
		// Every accepted URI is typed as a directory of rows.
		return "vnd.android.cursor.dir/" + getTable(uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		// No GROUP BY or HAVING is passed, so only the caller's selection filters the rows.
		Cursor cursor = db.query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
		// Cursors watching this URI are told when insert, update or delete notify it.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = db.insert(getTable(uri), null, values);
		// SQLiteDatabase.insert returns -1 when the row could not be added; the provider then
		// returns null and sends no notification.
		if (rowId < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = db.update(getTable(uri), values, selection, selectionArgs);
		// Observers are notified only when rows changed, so an update that matches nothing wakes
		// no one.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = db.delete(getTable(uri), selection, selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	public static Cursor query(Context context, Uri uri, String[] projection, String where, String[] args,
			String order) {
		return context.getContentResolver().query(uri, projection, where, args, order);
	}

	public static int update(Context context, Uri uri, ContentValues values, String where, String[] args) {
		return context.getContentResolver().update(uri, values, where, args);
	}

	public static int delete(Context context, Uri uri, String where, String[] args) {
		return context.getContentResolver().delete(uri, where, args);
	}

	/**
	 * The number of rows that match where and args.
	 */
	public static int count(Context context, Uri uri, String where, String[] args) {
		Cursor cursor = null;
		try {
			// Asks the provider for the single column count(*), so the cursor holds one row whose
			// first column is the count; for example, three matching rows give 3.
			cursor = query(context, uri, new String[] {"count(*)"}, where, args, null);
			// A cursor with no first row gives 0.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			// Runs in finally, so the cursor is released whether the count was read or an
			// exception was thrown.
			closeCursor(cursor);
		}
	}

	public static void closeCursor(Cursor cursor) {
		// Accepts null and already closed cursors, so a finally block can pass whatever it holds.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}
}
