/*
 * Extracts the app's main expansion archive from shared storage into a directory the caller names,
 * and reports progress to the JavaScript layer. unZipObb gets the archive path from _getObbPath,
 * and _unzip then streams every entry out. _unzip uses _entryFile to resolve each target file and
 * _getZipSize for the total that percentages are measured against. Extraction runs on a thread of
 * its own; progress ticks and the final sdkApi.next() call are posted to the GL thread, so script
 * only sees them there, and a failed extraction is shown to the player instead. isObbExists lets
 * the caller check for the archive before asking for extraction.
 */
package org.cocos2dx.javascript;

import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.solvefen.sdk.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class ObbUtil {
    /**
     * Returns its argument unchanged so callers can chain it; the mkdirs result is ignored, so a
     * failed create only shows up later when a file in that directory is opened.
     */
    public static String _createDirectoryIfNeeded(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return dirPath;
    }

    /**
     * Builds the standard expansion-file path: package com.a with version 7 gives
     * <external>/Android/obb/com.a/main.7.com.a.obb. If the package lookup fails, the version
     * stays 0.
     */
    public static String _getObbPath(){
        AppActivity mAppActivity = (AppActivity) AppActivity.getContext();
          String pkgName = "";
        int versionCode=0;
        try {
            pkgName = mAppActivity.getPackageName();
            versionCode = mAppActivity.getPackageManager().getPackageInfo(pkgName, 0).versionCode;
        }  catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/obb/" + pkgName + "/main."+versionCode+"."+pkgName+".obb";
    }

    /**
     * Sums the uncompressed size of every entry as listed in the archive's directory; any
     * IOException makes the result 0.
     */
    private static long _getZipSize(String filePath) {
        long res = 0;
        try (ZipFile zipFile = new ZipFile(filePath)) {
            long size = 0L;
            for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements(); size += entries.nextElement().getSize()) {
            }
            res = size;
        } catch (IOException ignored) {
        }
        return res;
    }
    /**
     * Compares canonical paths so that names using .. or links that land outside targetDir are
     * refused: with targetDir /d/ the name a/b.txt passes, but ../x throws. Because the name is
     * appended to targetDir directly, targetDir must end with a separator.
     */
    private static File _entryFile(String targetDir, String name) throws IOException {
        File file = new File(targetDir + name);
        String base = new File(targetDir).getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!path.equals(base) && !path.startsWith(prefix)) {
            throw new IOException("Zip entry outside target directory: " + name);
        }
        return file;
    }

    public static void _unzip(String obbPath,File zipFile, String targetDir) throws IOException, InterruptedException {
        AppActivity mAppActivity = (AppActivity) AppActivity.getContext();
        final int BUFF_SIZE = 1024;
        _createDirectoryIfNeeded(targetDir);
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        // The total is read from the archive's directory by opening the same file a second time,
        // while the entries themselves are read one after another through zis.
        long totalSize = _getZipSize(obbPath);
        ZipEntry entry;
        long eSize=0;
        int lastPct=0,pct=0;
        String eName;
        String dir;

        try {
            while ((entry = zis.getNextEntry()) != null) {
                eName = entry.getName();

                if(!entry.isDirectory()) {
                    File file = _entryFile(targetDir, eName);
                    _createDirectoryIfNeeded(file.getParent());
                    file.createNewFile();
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        int count;
                        byte[] buffer = new byte[BUFF_SIZE];
                        while ((count = zis.read(buffer))!=-1){
                            // eSize counts uncompressed bytes written across all entries, which
                            // matches the units of totalSize.
                            eSize += count;
                            fos.write(buffer, 0, count);
                            fos.flush();
                        }
                    }
                    Log.d("unzip",targetDir+eName);
                }
                else {
                        // Zip directory names end with a slash, which is dropped before the path is
                        // resolved.
                        dir = eName.substring(0, eName.length() - 1);
                        File file = _entryFile(targetDir, dir);
                        file.mkdirs();
                }
                // With 512 of 2048 bytes written, pct is 25; without a total to measure against it
                // stays 0. A tick goes to script only when the whole percent changes, and the 30 ms
                // pause spaces out consecutive ticks.
                pct = totalSize > 0 ? (int) (100 * eSize / totalSize) : 0;
                if (lastPct != pct){
                    Log.d("unzip","pct:"+pct);
                    final int finalPct = pct;
                    mAppActivity.runOnGLThread( new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("sdkApi.obbUnZipTick("+finalPct+");");
                        }
                    });
                    Thread.sleep(30);
                }
                lastPct = pct;
            }
        } finally {
            zis.close();
        }
        mAppActivity.runOnGLThread( new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("sdkApi.next();");
            }
        });
    }

    public static boolean isObbExists() {
        String obbPath = _getObbPath();
        File f = new File(obbPath);
        return f.exists();

    }

    public static void  unZipObb(String storagePath) {
        AppActivity mAppActivity = (AppActivity) AppActivity.getContext();
        // Extraction runs on its own thread. On an IOException or interruption sdkApi.next() is
        // not sent; the error is logged and the player is told.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String obbPath = _getObbPath();
                File file = new File(obbPath);
                if(file.exists()) {
                    try {
                        _unzip(obbPath,file,storagePath);
                    } catch (IOException | InterruptedException e) {
                        Log.e("unzip", "extraction failed", e);
                        mAppActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mAppActivity, R.string.txt_error_obb_unzip, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }
        }).start();
    }

}
