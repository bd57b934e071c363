/*
 * Checks the calls that AppActivity and ObbUtil make into the game script, read back in order
 * through scripts(). Pressing back and SDKAdapter.initPackageInfo must each produce one exact
 * script string. ObbUtil.unZipObb extracts the expansion archive at ObbUtil._getObbPath into a
 * target folder. Meanwhile it sends percentage ticks and finally sdkApi.next(), and it must return
 * to the caller before the extraction ends. An archive of empty files must still finish. A
 * truncated archive must show the unzip-error toast and send no next().
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvefen.sdk.AppTestBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AppActivityTest extends AppTestBase {

    @Test
    public void backKeyReachesTheScript() {
        activity.onBackPressed();
        // The script must receive exactly this call string, including its spelling.
        waitForScript("sdkApi.andoirdBackPressed();");
    }

    @Test
    public void packageInfoCarriesVersionAndMemory() throws Exception {
        String line;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            line = reader.readLine();
        }
        // The first meminfo line is "MemTotal: N kB"; field 1 is N in kB, so 16337364 kB gives
        // 16337364 / 1024 = 15954 MB after integer division.
        int memory = Integer.parseInt(line.split("\\s+")[1]) / 1024;
        SDKAdapter.initPackageInfo();
        // The package info is package name, version name and version code joined by "-", and it
        // must be the first script sent.
        assertEquals("sdkApi.packageInfo = 'com.solvefen.game-1.0-1';sdkApi.sdkName = 'gamo';sdkApi.channel='Android';"
                + "sdkApi.memory=" + memory + ";sdkApi.isCheckObb=true;", scripts().get(0));
    }

    @Test
    public void expansionFileIsExtracted() throws Exception {
        assertFalse(ObbUtil.isObbExists());
        File obb = new File(ObbUtil._getObbPath());
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            // "res/" is a directory entry, so extraction must create a folder and not a file, and
            // a.txt must then land inside it.
            zip.putNextEntry(new ZipEntry("res/"));
            zip.putNextEntry(new ZipEntry("res/a.txt"));
            zip.write(new byte[3000]);
            zip.putNextEntry(new ZipEntry("b.txt"));
            zip.write("hello".getBytes());
        }
        assertTrue(ObbUtil.isObbExists());
        File target = Files.createTempDirectory("obb").toFile();
        ObbUtil.unZipObb(target.getPath() + "/");
        waitForScript("sdkApi.next();");
        assertEquals("hello", new String(Files.readAllBytes(new File(target, "b.txt").toPath())));
        assertEquals(3000, new File(target, "res/a.txt").length());
        // The last two scripts must be tick 100 and then next(); a tick of 99 fits progress over
        // the 3005 data bytes rounded down once a.txt's 3000 are written.
        assertTrue(scripts().contains("sdkApi.obbUnZipTick(99);"));
        assertEquals("sdkApi.obbUnZipTick(100);", scripts().get(scripts().size() - 2));
    }

    @Test
    public void extractionLeavesTheMainThreadAndReportsBadArchives() throws Exception {
        File obb = new File(ObbUtil._getObbPath());
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            for (int i = 0; i < 20; i++) {
                zip.putNextEntry(new ZipEntry(i + ".txt"));
                zip.write(new byte[100]);
            }
        }
        String target = Files.createTempDirectory("obb").toFile().getPath() + "/";
        // The time is taken around the call alone, so the entry pauses have to happen on another
        // thread for the call to return within 300 ms.
        long start = System.currentTimeMillis();
        ObbUtil.unZipObb(target);
        // 20 ticks with a 30 ms pause each would hold the caller for 600 ms.
        assertTrue(System.currentTimeMillis() - start < 300);
        waitForScript("sdkApi.next();");
        assertEquals(100, new File(target, "19.txt").length());

        // An archive of empty files has no size to measure progress against.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry(".nomedia"));
        }
        ObbUtil.unZipObb(target);
        // An archive whose only entry is empty must still end with next(), bringing the count of
        // next() calls to two.
        waitFor(() -> Collections.frequency(scripts(), "sdkApi.next();") == 2);

        // A download cut off halfway.
        byte[] data = new byte[8000];
        // Seed 1 makes the random bytes repeatable, and random data barely compresses, so halving
        // the archive cuts into big.bin's data.
        new Random(1).nextBytes(data);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("big.bin"));
            zip.write(data);
        }
        try (RandomAccessFile file = new RandomAccessFile(obb, "rw")) {
            file.setLength(file.length() / 2);
        }
        ObbUtil.unZipObb(target);
        waitFor(() -> activity.getString(com.solvefen.sdk.R.string.txt_error_obb_unzip).equals(ShadowToast.getTextOfLatestToast()));
        // The broken archive must end with the toast only; next() stays at two calls.
        assertEquals(2, Collections.frequency(scripts(), "sdkApi.next();"));
    }
}
