/*
 * Downloads a URL off the main thread into a file of the given name in the shared Download
 * folder, and answers the delegate on the main thread.
 */
package com.solvefen.sdk.asyntasks;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * doInBackground returns the file, or null for any failure. onPostExecute then calls the delegate
 * once on the main thread.
 */
public class AsncTaskDownload extends AsyncTask<String, Void, File> {

    public interface AsyncTasDownloadDelegate {
        void onSuccess(File file);

        void onFailure();
    }

    private final String mFileName;
    private final AsyncTasDownloadDelegate mDelegate;

    public AsncTaskDownload(String fileName, AsyncTasDownloadDelegate delegate) {
        mFileName = fileName;
        mDelegate = delegate;
    }

    @Override
    protected File doInBackground(String... urls) {
        // The result of mkdirs is ignored, so a folder that can't be made shows up as an
        // IOException when the file is opened.
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        File file = new File(dir, mFileName);
        try {
            // Only the first URL is used. Any status other than 200 returns null before the file
            // is opened.
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // Both streams are closed by try-with-resources, and data is copied in 8 KB chunks. An
            // IOException during the copy returns null and can leave a partly written file.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file != null) {
            mDelegate.onSuccess(file);
        } else {
            mDelegate.onFailure();
        }
    }
}
