/*
 * Tests the HttpDownloader that HttpController.downloadFile returns, against a local
 * TestHttpServer serving a 10000-byte body, and on a bare socket for HTTPS. The shared listener
 * appends each callback to events, so one regular expression can check the order of started,
 * progress and ended calls. The tests cover a fresh download writing the record's size, a resume
 * via a Range header that needs a 206 answer, up to three tries on HTTP errors, a failed TLS
 * handshake turning into a DownloadException, and cancel from another thread reporting the bytes
 * done.
 */
package com.obvivio.launcher.theme.ios10.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.obvivio.launcher.theme.ios10.TestHttpServer;
import com.obvivio.launcher.theme.ios10.net.HttpController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HttpDownloadTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private TestHttpServer server;
    private final StringBuilder events = new StringBuilder();
    /**
     * Produces strings such as "started 10000;progress;progress;ended;"; progress calls add no
     * numbers so their count can vary.
     */
    private final HttpDownloader.DownloadListener listener = new HttpDownloader.DownloadListener() {
        public void downloadStarted(DownloadTask task, long totalSize) {
            events.append("started ").append(totalSize).append(';');
        }

        public void downloadProgress(DownloadTask task, long downloaded, long totalSize) {
            events.append("progress;");
        }

        public void downloadEnded(DownloadTask task) {
            events.append("ended;");
        }
    };

    @Before
    public void setUp() throws Exception {
        // Serves a 10000-byte body, the size every download here reports.
        server = new TestHttpServer(10000);
    }

    @After
    public void tearDown() {
        server.close();
    }

    private HttpDownloader downloader(DownloadTask task, String path) {
        return HttpController.getInstance().downloadFile(task, server.url(path), listener);
    }

    /**
     * Stored first so the downloader has a record to write the size and state into.
     */
    private DownloadTask storedTask() {
        DownloadTask task = new DownloadTask();
        task.type = DownloadTask.TYPE_LAUNCHER;
        task.pkg = "com.example.app";
        task.downloadUrl = server.url("/app.apk");
        DownloadTask.addDownloadTask(context, task);
        return task;
    }

    @Test
    public void freshDownloadWritesEveryByteReportsAndSavesTheSize() throws Exception {
        DownloadTask task = storedTask();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The download returns the byte count, and the path is percent-encoded: the space becomes
        // %20 and the % becomes %25.
        assertEquals(10000, downloader(task, "/my file%.apk").download(os));
        assertEquals("/my%20file%25.apk", server.lastPath);
        assertArrayEquals(server.body, os.toByteArray());
        assertTrue(events.toString(), events.toString().matches("started 10000;(progress;)+ended;"));
        DownloadTask stored = DownloadTask.getDownloadTask(context, task.type, task.pkg);
        assertEquals(10000, stored.taskSize);
        // After a fresh download the record holds the size and is still ONGOING; the downloader
        // does not mark it finished.
        assertEquals(DownloadTask.STATE_ONGOING, stored.state);
    }

    @Test
    public void resumeSendsRangeAndNeeds206() throws Exception {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Resuming at 4000 sends "bytes=4000-", writes only the last 6000 bytes and still returns
        // 10000, the full size.
        assertEquals(10000, downloader(new DownloadTask(), "/a.apk").resume(os, 4000));
        assertEquals("bytes=4000-", server.lastRange);
        assertArrayEquals(Arrays.copyOfRange(server.body, 4000, 10000), os.toByteArray());

        // Resuming at an offset equal to the full size also returns 10000.
        assertEquals(10000, downloader(new DownloadTask(), "/a.apk").resume(new ByteArrayOutputStream(), 10000));

        // When the server ignores the Range header and answers 200, resume must throw an exception
        // that is not a DownloadException and has the message "Cannot resume download".
        server.ignoreRange = true;
        try {
            downloader(new DownloadTask(), "/a.apk").resume(new ByteArrayOutputStream(), 4000);
            fail("a resume answered 200 must throw");
        } catch (DownloadException e) {
            fail("not a download error: " + e);
        } catch (Exception e) {
            assertEquals("Cannot resume download", e.getMessage());
        }
    }

    @Test
    public void httpErrorsAreTriedThreeTimesInAll() throws Exception {
        // Two failed requests then a success: three requests in all, and the body still arrives
        // complete.
        server.failures = 2;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        assertEquals(10000, downloader(new DownloadTask(), "/a.apk").download(os));
        assertEquals(3, server.requests.get());
        assertArrayEquals(server.body, os.toByteArray());

        // Three failures use up the tries and throw, bringing the server's count from 3 to 6.
        server.failures = 3;
        try {
            downloader(new DownloadTask(), "/a.apk").download(new ByteArrayOutputStream());
            fail("three errors must throw");
        } catch (DownloadException e) {
            assertEquals(6, server.requests.get());
        }
    }

    @Test(expected = DownloadException.class)
    public void httpsReachesTheServerAndAFailedHandshakeIsADownloadError() throws Exception {
        // A plain TCP socket on a free loopback port accepts and closes each connection, so the
        // TLS handshake fails; the test passes only if that surfaces as a DownloadException.
        final ServerSocket plain = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                while (true) {
                    plain.accept().close();
                }
            } catch (IOException e) {
                // closed
            }
        }).start();
        String url = "https://127.0.0.1:" + plain.getLocalPort() + "/a.apk";
        try {
            HttpController.getInstance().downloadFile(new DownloadTask(), url, listener).download(new ByteArrayOutputStream());
        } finally {
            // Closing the socket also ends the accept loop through the IOException it raises.
            plain.close();
        }
    }

    @Test
    public void cancelStopsARunningDownloadWithTheBytesDone() throws Exception {
        // A 50 ms delay per chunk keeps the download running while the test waits for the first
        // 2048 bytes.
        server.chunkDelayMillis = 50;
        final HttpDownloader downloader = downloader(new DownloadTask(), "/a.apk");
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        final AtomicReference<Exception> thrown = new AtomicReference<Exception>();
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    downloader.download(os);
                } catch (Exception e) {
                    thrown.set(e);
                }
            }
        });
        thread.start();
        while (os.size() < 2048) {
            Thread.sleep(10);
        }
        // Cancels from the test thread; the download thread must end with a DownloadException
        // carrying a partial length of at least 2048 and below 10000.
        downloader.cancel();
        thread.join(5000);
        DownloadException e = (DownloadException) thrown.get();
        assertTrue(e.getPartialLength() >= 2048 && e.getPartialLength() < 10000);
        // A cancelled download is not retried, so the server sees one request.
        assertEquals(1, server.requests.get());
    }
}
