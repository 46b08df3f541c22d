/*
 * Exercises DownloadTask's static record API directly against the app's provider, without the
 * service or network: inserting and overwriting, queries by state, URL, package and type, bulk
 * pause and resume, deletes, the install-order comparator and Parcel round trips. Each test builds
 * rows through add, which fills the title and URL from the package name and stores the row with
 * the given state.
 */
package com.obvivio.launcher.theme.ios10.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import com.obvivio.launcher.theme.ios10.ThemeApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadRecordsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private DownloadTask add(int type, String pkg, int state) {
        DownloadTask task = new DownloadTask();
        task.type = type;
        task.pkg = pkg;
        task.title = pkg + ".apk";
        task.downloadUrl = "http://127.0.0.1/" + pkg;
        task.state = state;
        DownloadTask.addDownloadTask(context, task);
        return task;
    }

    @Test
    public void addInsertsAndOverwritesTheTypeAndPkgRowBackToWait() {
        add(1, "a", DownloadTask.STATE_PAUSE);
        // The provider must exist once a record has been added.
        assertNotNull(((ThemeApplication) context).getLauncherProvider());
        DownloadTask stored = DownloadTask.getDownloadTask(context, 1, "a");
        assertEquals(DownloadTask.STATE_PAUSE, stored.state);
        // Storing assigns a positive mId.
        assertTrue(stored.mId > 0);

        // Adding the same type and package again overwrites the one row: the state goes back to
        // WAIT whatever was set, the new title replaces the old, and mId is kept.
        DownloadTask again = add(1, "a", DownloadTask.STATE_FINISH);
        again.title = "new";
        DownloadTask.addDownloadTask(context, again);
        assertEquals(1, DownloadTask.getDownloadTask(context, "a").size());
        DownloadTask overwritten = DownloadTask.getDownloadTask(context, 1, "a");
        assertEquals(DownloadTask.STATE_WAIT, overwritten.state);
        assertEquals("new", overwritten.title);
        assertEquals(stored.mId, overwritten.mId);
    }

    @Test
    public void queriesSelectByStateUrlPkgAndType() {
        add(1, "wait", DownloadTask.STATE_WAIT);
        add(1, "ongoing", DownloadTask.STATE_ONGOING);
        add(2, "paused", DownloadTask.STATE_PAUSE);
        add(2, "done", DownloadTask.STATE_FINISH);
        add(1, "done", DownloadTask.STATE_FINISH);

        DownloadTask task = DownloadTask.getDownloadTask(context, 1, "wait");
        // Writes RETRY to the stored row, so the "wait" row is RETRY from here on.
        task.updateState(context, DownloadTask.STATE_RETRY);
        assertEquals(DownloadTask.STATE_RETRY, DownloadTask.getDownloadTask(context, 1, "wait").state);

        // Of the five rows, only the RETRY and ONGOING ones count as downloading; PAUSE and FINISH
        // rows do not.
        assertEquals(2, DownloadTask.getDownloadingCount());
        assertEquals(2, DownloadTask.getAllDownloadingTasks().size());
        assertEquals("paused", DownloadTask.getAllPausedTasks().get(0).pkg);
        // The index selects among downloading rows in insertion order, giving "wait" then
        // "ongoing" and null past the end.
        assertEquals("wait", DownloadTask.loadOneDownloadingTask(context, 0).pkg);
        assertEquals("ongoing", DownloadTask.loadOneDownloadingTask(context, 1).pkg);
        assertNull(DownloadTask.loadOneDownloadingTask(context, 2));
        // Lookup by package alone spans types: "done" exists as type 1 and type 2.
        assertEquals(2, DownloadTask.getDownloadTask(context, "done").size());
        // Lookup by type alone: type 2 holds "paused" and "done".
        assertEquals(2, DownloadTask.getDownloadTasks(2).size());
        assertEquals("paused", DownloadTask.getDownloadTaskWithUrl(context, 2, "http://127.0.0.1/paused").pkg);
        // A URL lookup also matches on type, so the right URL under type 1 finds nothing.
        assertNull(DownloadTask.getDownloadTaskWithUrl(context, 1, "http://127.0.0.1/paused"));
        assertNull(DownloadTask.getDownloadTask(context, 1, ""));

        DownloadTask.pauseAllDownloadingTasks();
        // The two downloading rows join the one paused row, giving 3 paused and none downloading.
        assertEquals(3, DownloadTask.getAllPausedTasks().size());
        assertEquals(0, DownloadTask.getDownloadingCount());
        DownloadTask.goonAllAutoDownloadingTasks();
        assertEquals(3, DownloadTask.getDownloadingCount());
        // Resuming all brings back the 3 paused rows and leaves finished rows FINISH.
        assertEquals(DownloadTask.STATE_FINISH, DownloadTask.getDownloadTask(context, 2, "done").state);
    }

    @Test
    public void deletesByPkgRemoveFinishedRowsOnlyAndByTaskTheRow() {
        add(1, "a", DownloadTask.STATE_FINISH);
        add(2, "a", DownloadTask.STATE_FINISH);
        add(3, "a", DownloadTask.STATE_PAUSE);
        // Deleting by package removes only its finished rows, here types 1 and 2, leaving the
        // paused type-3 row.
        DownloadTask.deleteDownloadTask(context, "a");
        assertEquals(1, DownloadTask.getAllDownloadTasks().size());

        // Re-adding type 3 "a" overwrites that remaining row, and deleting by that task removes
        // it, leaving none.
        DownloadTask.deleteDownloadTask(context, add(3, "a", DownloadTask.STATE_PAUSE));
        assertEquals(0, DownloadTask.getAllDownloadTasks().size());
    }

    @Test
    public void comparatorPutsTasksNotInstalledFirst() {
        DownloadTask installed = new DownloadTask();
        installed.isInstalled = true;
        DownloadTask.ComparatorImpl order = new DownloadTask.ComparatorImpl();
        assertEquals(0, order.compare(installed, installed));
        // Installed tasks sort after ones not installed: 1 when the first is installed, -1 when
        // the second is, 0 when equal.
        assertEquals(1, order.compare(installed, new DownloadTask()));
        assertEquals(-1, order.compare(new DownloadTask(), installed));
    }

    @Test
    public void parcelRoundTripKeepsTheFields() {
        DownloadTask task = add(2, "p", DownloadTask.STATE_PAUSE);
        task.sId = 7;
        task.version = "1.2";
        task.versionCode = 12;
        task.taskSize = 999;
        task.currDownloadSize = 40;
        task.mimeType = DownloadTask.MIME_TYPE_APK_URL;
        task.fromId = 5;
        task.path = "/x";
        Parcel parcel = Parcel.obtain();
        task.writeToParcel(parcel, 0);
        // Rewinds the parcel to 0 so createFromParcel reads from the start of what was written.
        parcel.setDataPosition(0);
        DownloadTask copy = DownloadTask.CREATOR.createFromParcel(parcel);
        assertEquals("p", copy.pkg);
        assertEquals(2, copy.type);
        assertEquals(DownloadTask.STATE_PAUSE, copy.state);
        assertEquals("http://127.0.0.1/p", copy.downloadUrl);
        assertEquals(7, copy.sId);
        assertEquals(12, copy.versionCode);
        assertEquals(999, copy.taskSize);
        assertEquals(40, copy.currDownloadSize);
        assertEquals(DownloadTask.MIME_TYPE_APK_URL, copy.mimeType);
        assertEquals(5, copy.fromId);
        assertEquals("/x", copy.path);
        assertEquals(task.hashCode(), copy.hashCode());
    }
}
