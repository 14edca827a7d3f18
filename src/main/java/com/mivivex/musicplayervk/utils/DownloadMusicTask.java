/*
 * Downloads one audio file over HTTP on a background thread, writes it as an mp3 into a
 * musicplayervk folder on external storage and shows progress in a notification. doInBackground
 * takes the URL and two name parts and returns null on success or an error text, which
 * onPostExecute turns into a completed or failed notification. The partial wake lock taken in
 * onPreExecute is released in onPostExecute or onCancelled. Every notify call uses
 * audio.hashCode() as the id, so each update replaces the same notification.
 */
package com.mivivex.musicplayervk.utils;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.mivivex.musicplayervk.model.Audio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadMusicTask extends AsyncTask<String, Integer, String> {

    private Context context;
    private PowerManager.WakeLock mWakeLock;
    private ProgressDialog progressView;

    NotificationCompat.Builder notification;
    NotificationManager notificationManager;

    Audio audio;
    int notificationCount;

    public DownloadMusicTask(Context context, NotificationCompat.Builder notification,
                             NotificationManager notificationManager, Audio audio,
                             int notificationCount) {
        this.context = context;
        this.notification = notification;
        this.notificationManager = notificationManager;
        this.audio = audio;
        this.notificationCount = notificationCount;
    }

    @Override
    protected String doInBackground(String... params) {
        // params[0] is the URL, params[1] and params[2] form the file name; fewer params throw,
        // and the catch turns that into an error text.
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(params[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // A non-200 answer ends the task with an error text; the finally block still
            // disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            // Content length is -1 when the server does not send it, and then progress is never
            // published.
            int fileLength = connection.getContentLength();

            File root = Environment.getExternalStorageDirectory();
            String rootPath = root.getAbsolutePath() + "/musicplayervk/";

            File appFolder = new File(rootPath);

            if (!appFolder.exists()) {
                appFolder.mkdirs();
            }

            // Example: params[1] "AC/DC" and params[2] "What?" give musicplayervk/ACDC - What.mp3
            // under the storage root.
            File file = new File(root, appFolder.getName() + "/" + fixWindowsFileName(params[1])
                    + " - " + fixWindowsFileName(params[2]) + ".mp3");
            // createNewFile only reports whether it created the file; an existing file of the same
            // name is truncated by the FileOutputStream below.
            file.createNewFile();

            input = connection.getInputStream();
            output = new FileOutputStream(file);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // On cancellation the task returns null; the finally block closes the streams, and
                // the bytes written so far stay in the file.
                if (isCancelled()) {
                    input.close();
                    return null;
                }
                total += count;
                // total is a long, so total * 100 does not overflow for large files. Example:
                // 2,000,000 of 5,000,000 bytes gives 40.
                if (fileLength > 0) {
                    publishProgress((int) (total * 100 / fileLength));
                }
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            // Any failure, such as a malformed URL or a storage error, becomes its toString text,
            // which onPostExecute treats as an error.
            return e.toString();
        } finally {
            try {
                if (output != null) output.close();
                if (input != null) input.close();
            } catch (IOException ignored) {
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running during the download even if the screen turns
        // off. It is released in onPostExecute, or in onCancelled.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        mWakeLock.acquire();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        int percentage = progress[0];
        // Only multiples of 8 update the notification: 40 is shown, 41 to 47 are skipped. 100 is
        // not a multiple of 8, so the bar stops at 96 until onPostExecute sets the final state.
        if (percentage % 8 == 0) {
            notification.setContentText(percentage + "%");
            notification.setProgress(100, percentage, false);

            notificationManager.notify(audio.hashCode(),
                    notification.build());
        }
    }

    @Override
    protected void onPostExecute(String result) {
        mWakeLock.release();
        if (result != null) {
            notification.setSmallIcon(android.R.drawable.ic_menu_close_clear_cancel);
            notification.setContentTitle(audio.getArtist() + " - " + audio.getTitle());
            notification.setContentText("Download error");
            notification.setProgress(0, 0, false);
        } else {
            notification.setSmallIcon(android.R.drawable.stat_sys_download_done);
            notification.setContentTitle(audio.getArtist() + " - " + audio.getTitle());
            notification.setContentText("Download completed");
            notification.setProgress(100, 100, false);
        }
        // Clearing the ongoing flag lets the user dismiss the finished notification.
        notification.setOngoing(false);
        notificationManager.notify(audio.hashCode(), notification.build());
    }

    @Override
    protected void onCancelled(String result) {
        mWakeLock.release();
    }

    /**
     * Deletes each of the nine listed characters, so a:b/c? becomes abc; this also keeps the name
     * parts from adding a path separator.
     */
    private static String fixWindowsFileName(String name) {
        String[] windowsIllegalSymbols = {"<", ">", ":", "\"", "/", "\\", "|", "?", "*"};
        for (String s : windowsIllegalSymbols) {
            name = name.replace(s, "");
        }
        return name;
    }
}
