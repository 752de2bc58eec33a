/*
 * Downloads a file from a URL into a local path on a background thread and reports its state to
 * the rest of the app through broadcasts with action "gearfit_manager_download_progress".
 * doInBackground takes the URL, the target path and the owning service in that order, empties the
 * service's files directory, copies the stream in 1 KB chunks and publishes the running byte
 * count. onProgressUpdate turns that count into throttled "downloading" broadcasts. Failure is
 * broadcast from the worker as "download_fail", while success is only recorded in
 * mDownloadComplete and announced as "download_complete" from onPostExecute, so one instance
 * serves one download.
 */
package com.samsung.android.gearfitinstaller;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadTask extends AsyncTask<Object, String, Integer> {
    final private static String TAG = "GearFitInstallerService";
    private GearFitInstallerService mService = null;
    private String mDownloadedFilepath = null;
    /**
     * Value of the Content-Length header, or -1 when the server does not send it; used both as the
     * progress maximum and for the short-download check.
     */
    private int mLengthOfFile = 0;
    /**
     * Time of the last progress broadcast in milliseconds; starting at 0 makes the first update
     * always pass the one-second check.
     */
    private long mBeforeProgress = 0;
    private boolean mDownloadComplete = false;

    @Override
    protected Integer doInBackground(Object... param) {
        String downloadUrl = (String) param[0];
        mDownloadedFilepath = (String) param[1];
        mService = (GearFitInstallerService) param[2];
        mDownloadComplete = false;

        if (BuildConfig.DEBUG) {
            Log.d(TAG, "mDownloadedFilepath : " + mDownloadedFilepath);
        }

        // Removes the files under the service's files directory before writing; the directories
        // themselves remain.
        deleteDirectory(mService.getFilesDir());

        try {
            Thread.sleep(100);

            URL url = new URL(downloadUrl);
            URLConnection connection = url.openConnection();
            connection.connect();

            // this will be useful so that we can show a typical 0-100% progress bar
            mLengthOfFile = connection.getContentLength();
            if (BuildConfig.DEBUG) {
                Log.d(TAG, "Length of file: " + mLengthOfFile);
            }
            // download the file
            InputStream input = new BufferedInputStream(url.openStream());
            OutputStream output = null;
            int total = 0;
            try {
                output = new FileOutputStream(mDownloadedFilepath);

                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + total);
                    output.write(data, 0, count);
                }

                output.flush();
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                } finally {
                    input.close();
                }
            }

            // Fewer bytes than announced counts as a failed download; with an unknown length of -1
            // the check never fires, since for example 0 < -1 is false.
            if (total < mLengthOfFile) {
                if (BuildConfig.DEBUG)
                    Log.d(TAG, "Downloaded Fail!!");

                Intent progress_intent = new Intent();
                progress_intent.setAction("gearfit_manager_download_progress");
                progress_intent.putExtra("currentState", "download_fail");
                mService.sendBroadcast(progress_intent);

                return null;
            }

            mDownloadComplete = true;

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

            Intent progress_intent = new Intent();
            progress_intent.setAction("gearfit_manager_download_progress");
            progress_intent.putExtra("currentState", "download_fail");
            mService.sendBroadcast(progress_intent);
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        // broadcast the progress at most once per second
        long now = System.currentTimeMillis();
        if ((now - mBeforeProgress) >= 1000) {
            mBeforeProgress = now;
            Intent progress_intent = new Intent();
            progress_intent.setAction("gearfit_manager_download_progress");
            progress_intent.putExtra("currentState", "downloading");
            progress_intent.putExtra("cursize", Integer.parseInt(progress[0]));
            progress_intent.putExtra("maxsize", mLengthOfFile);
            mService.sendBroadcast(progress_intent);
        }
    }

    @Override
    protected void onPostExecute(Integer nSuccess) {
        if (BuildConfig.DEBUG) {
            Log.d(TAG, "DownloadComplete : " + mDownloadComplete);
        }

        if (mDownloadComplete) {
            File downloadedFile = new File(mDownloadedFilepath);
            if (downloadedFile != null) {
                // Passing false as the second argument makes the file readable by all users, not
                // just the owner.
                downloadedFile.setReadable(true, false);

                Intent progress_intent = new Intent();
                progress_intent.setAction("gearfit_manager_download_progress");
                progress_intent.putExtra("currentState", "download_complete");
                mService.sendBroadcast(progress_intent);
            }
        }
    }

    /**
     * Recurses into subdirectories and deletes only regular files, leaving every directory in
     * place; a missing path or an unlistable directory is skipped, and the result is true in every
     * case.
     */
    static public boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteDirectory(files[i]);
                    } else {
                        files[i].delete();
                    }
                }
            }
        }

        return true;
    }
}
