/*
 * Exercises the Util file helpers and Crc32Util under Robolectric. It covers gzip round trips with
 * empty and malformed input, SD-card state and free space from the shadowed Environment and
 * StatFs, and mapping names and URLs to paths in the app's APK cache directory. It also covers
 * file deletion and the CRC32 string taken from an APK's signature-file entry, looked up by path
 * or by installed package. The zip helper builds throwaway archives in which each entry's content
 * is its own name. A last test hands a package-added intent to the receiver declared for it and
 * checks the line it logs.
 */
package com.obvivio.launcher.theme.ios10.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import com.obvivio.launcher.theme.ios10.TestSupport;
import com.obvivio.launcher.theme.ios10.ThemeApplication;
import com.obvivio.launcher.theme.ios10.receiver.SystemReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void gzipRoundTrips() throws Exception {
        byte[] packed = Util.gzipCompress("theme");
        assertEquals("theme", new String(Util.gzipDecompress(packed), StandardCharsets.UTF_8));
        assertEquals("theme", new String(Util.gzipDecompress(new ByteArrayInputStream(packed)), StandardCharsets.UTF_8));
        // The byte[] overloads must round-trip arbitrary binary data, not just text.
        assertArrayEquals(new byte[] {1, 2}, Util.gzipDecompress(Util.gzipCompress(new byte[] {1, 2})));
        // ISO-8859-1 maps each byte to exactly one char, so the compressed bytes pass through a
        // String unchanged. The String overload of gzipDecompress is expected to recover {1, 2}
        // from it.
        String binary = new String(Util.gzipCompress(new byte[] {1, 2}), StandardCharsets.ISO_8859_1);
        assertArrayEquals(new byte[] {1, 2}, Util.gzipDecompress(binary));
        // Empty input gives empty arrays in both directions, not a gzip header. Three bytes that
        // are not a gzip stream give null rather than an exception.
        assertEquals(0, Util.gzipCompress("").length);
        assertEquals(0, Util.gzipDecompress("").length);
        assertNull(Util.gzipDecompress(new byte[] {1, 2, 3}));
    }

    @Test
    public void sdCardNamesAndPaths() throws Exception {
        // Storage counts as unavailable until the shadow state is set to mounted.
        assertFalse(Util.isSDCardAvailable());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(Util.isSDCardAvailable());
        // The stats are registered as 100 total, 20 free and 10 available blocks. Only the
        // available count matters: 10 blocks times the shadow's 4096-byte block size gives 40960
        // bytes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 20, 10);
        assertEquals(10L * 4096, Util.getSDCardAvailableSpace());

        // The name is the text after the last slash. An empty input is expected to yield "/".
        assertEquals("c.apk", Util.getFileNameFromUri("http://127.0.0.1/b/c.apk"));
        assertEquals("/", Util.getFileNameFromUri(""));
        // A URL maps to a fixed 32-character hex name. The downloaded path is that name inside the
        // APK cache directory, and the downloading path adds a .tmp suffix.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Util.getFileNameFromUrl("abc"));
        String dir = ThemeApplication.getInstance().getApkCacheDir();
        assertEquals(dir + "/900150983cd24fb0d6963f7d28e17f72", Util.getDownloadedFilePath("abc"));
        assertEquals(dir + "/900150983cd24fb0d6963f7d28e17f72.tmp", Util.getDownloadingFilePath("abc"));

        // Deleting the one-byte file must leave the cache directory empty. This also shows that
        // the path helpers above created no files there.
        File file = new File(dir, "x");
        Files.write(file.toPath(), new byte[] {1});
        Util.deleteFile(file.getPath());
        assertFalse(file.exists());
        assertEquals(0, new File(dir).list().length);
        // An empty path must be accepted without throwing.
        Util.deleteFile("");
    }

    /**
     * Writes a temporary zip whose entries appear in the given order, each holding its own name as
     * UTF-8 bytes.
     */
    private File zip(String... entries) throws Exception {
        File file = File.createTempFile("apk", ".apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(entry.getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    @Test
    public void crcOfTheFirstSignatureFile() throws Exception {
        // The expected value is the CRC32 of the bytes of "META-INF/CERT.SF", which is also what
        // the helper writes into that entry. CERT.SF precedes OTHER.SF, so only the first .SF
        // entry counts and MANIFEST.MF is passed over. The value is formatted with
        // Long.toHexString, so it has no leading zeros.
        CRC32 crc = new CRC32();
        crc.update("META-INF/CERT.SF".getBytes(StandardCharsets.UTF_8));
        File apk = zip("META-INF/MANIFEST.MF", "META-INF/CERT.SF", "META-INF/OTHER.SF");
        assertEquals(Long.toHexString(crc.getValue()), Crc32Util.getApkFileSFCrc32(apk.getPath()));

        // Pointing the installed package's sourceDir at the temporary zip lets the by-package
        // lookup reach the same file. An unknown package gives null.
        TestSupport.installApp(context, "pkg.signed");
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo("pkg.signed");
        info.applicationInfo.sourceDir = apk.getPath();
        assertEquals(Long.toHexString(crc.getValue()), Crc32Util.getApkFileSfCrc32ByPkgName(context, "pkg.signed"));
        assertNull(Crc32Util.getApkFileSfCrc32ByPkgName(context, "pkg.missing"));

        // A zip without any .SF entry and an empty non-zip file both give the same sixteen-f
        // string instead of null.
        assertEquals("ffffffffffffffff", Crc32Util.getApkFileSFCrc32(zip("classes.dex").getPath()));
        File notZip = File.createTempFile("plain", ".apk");
        assertEquals("ffffffffffffffff", Crc32Util.getApkFileSFCrc32(notZip.getPath()));
    }

    @Test
    public void packageAddedBroadcastReachesTheSystemReceiver() {
        // Robolectric's manifest receivers drop the filter's data scheme when broadcasts are sent,
        // so the receiver it registered from the manifest is handed the intent directly.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:pkg.new"));
        List<BroadcastReceiver> receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(added);
        // Assumes at least one receiver is registered for package-added. The receiver is expected
        // to log the intent's toString under the SystemReceiver tag.
        assertTrue(receivers.get(0) instanceof SystemReceiver);
        receivers.get(0).onReceive(context, added);
        assertEquals("intent=" + added, ShadowLog.getLogsForTag("SystemReceiver").get(0).msg);
    }
}
