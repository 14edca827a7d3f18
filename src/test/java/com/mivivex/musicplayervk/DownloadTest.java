/*
 * Robolectric tests for saving tracks to external storage and for the Downloaded music screen,
 * each starting from a fresh host and a signed-in user. Downloads start from a row's song menu and
 * the permission dialog, and each test checks the notification text and the file left in the
 * musicplayervk folder. The downloaded list is built from files the test creates there first. One
 * test drives DownloadMusicTask directly to check that a cancelled download releases its wake
 * lock.
 */
package com.mivivex.musicplayervk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.mivivex.musicplayervk.activities.MainActivity;
import com.mivivex.musicplayervk.model.Audio;
import com.mivivex.musicplayervk.utils.DownloadMusicTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private MainActivity main;
    private File dir;

    @Before
    public void setUp() {
        AppHost.start();
        main = AppHost.signIn();
        // The folder downloads are written to and listed from; the tests expect file names of the
        // form "artist - title.mp3".
        dir = new File(Environment.getExternalStorageDirectory(), "musicplayervk");
    }

    @Test
    public void saveFromSongMenuWritesServedBytesAndCompletes() {
        AppHost.songMenu(main, 0, R.string.save_audio);
        AppHost.answerPermissions(main, true);
        // The download runs off the main thread, so the test polls the notification until it shows
        // the completed text.
        AppHost.waitFor(() -> "Download completed".equals(notice()));
        assertEquals(48213, new File(dir, "Northern Lanterns - Cold Harbor Lights.mp3").length());
    }

    @Test
    public void httpErrorEndsInDownloadErrorWithoutFile() {
        // Row 9 is the track whose download fails; the test checks that no partial file is left
        // behind.
        AppHost.songMenu(main, 9, R.string.save_audio);
        AppHost.answerPermissions(main, true);
        AppHost.waitFor(() -> "Download error".equals(notice()));
        assertFalse(new File(dir, "Marla Quinn - Broken Link.mp3").exists());
    }

    @Test
    public void cancelledDownloadReleasesItsWakeLock() {
        Audio audio = new Audio();
        audio.setArtist("Northern Lanterns");
        audio.setTitle("Cold Harbor Lights");
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        DownloadMusicTask task = new DownloadMusicTask(main, new NotificationCompat.Builder(main), manager, audio, 1);
        task.execute("http://cs1.vkuseraudio.example/audio/20481632_1001.mp3", audio.getArtist(), audio.getTitle());
        // The task takes its wake lock when it starts, so the latest lock created must be held
        // before the cancel.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        task.cancel(true);
        // waitFor runs the main looper, so the cancelled task can finish its work there; the lock
        // must then be released.
        AppHost.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(lock.isHeld());
    }

    @Test
    public void refusedPermissionDownloadsNothing() {
        AppHost.songMenu(main, 0, R.string.save_audio);
        AppHost.answerPermissions(main, false);
        // A condition that is always true idles the main looper once, so any work the refusal
        // posted has run before the checks.
        AppHost.waitFor(() -> true);
        assertNull(notice());
        assertFalse(dir.exists());
    }

    @Test
    public void downloadedListReadsFileNamesAndPlaysTappedFile() throws IOException {
        File song = file("Lo-Fi Crew - Night Bus.mp3");
        file("Plain Name.mp3");
        file("notes.txt");
        openDownloaded();
        List<String> rows = AppHost.rows(main);
        // Row order follows the directory listing, which is not fixed, so the rows are sorted
        // before comparing; "Night Bus | Lo-Fi Crew" comes before "Plain Name.mp3" because N
        // precedes P.
        Collections.sort(rows);
        // A name with " - " is split into title then artist, a name without it is shown whole, and
        // notes.txt is left out.
        assertEquals(Arrays.asList("Night Bus | Lo-Fi Crew", "Plain Name.mp3"), rows);
        // Looks up where the sorted first row sits on screen, so the tap hits the Lo-Fi Crew file
        // whatever the listing order.
        AppHost.row(main, AppHost.rows(main).indexOf(rows.get(0))).performClick();
        AppHost.waitFor(() -> AppHost.service.isPlaying());
        // The player's data source must be that file's path.
        assertEquals(DataSource.toDataSource(song.getPath()), shadowOf(AppHost.service.getPlayer()).getDataSource());
    }

    @Test
    public void removeDeletesFileAndReloadsList() throws IOException {
        File song = file("Velvet Orbit - Neon Tides.mp3");
        openDownloaded();
        assertEquals(Arrays.asList("Neon Tides | Velvet Orbit"), AppHost.rows(main));
        AppHost.songMenu(main, 0, R.string.remove_audio);
        assertFalse(song.exists());
        assertTrue(AppHost.rows(main).isEmpty());
        assertEquals(main.getString(R.string.downloaded_audio_removed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileThatCannotBeDeletedShowsRemoveError() throws IOException {
        File song = file("Velvet Orbit - Neon Tides.mp3");
        openDownloaded();
        // Deleting the file before the screen tries to makes the remove action fail.
        assertTrue(song.delete());
        AppHost.songMenu(main, 0, R.string.remove_audio);
        assertEquals(main.getString(R.string.remove_error), ShadowToast.getTextOfLatestToast());
    }

    private File file(String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        // createNewFile returns false for a file that already exists, so each name must be new in
        // the folder.
        assertTrue(file.createNewFile());
        return file;
    }

    /** Drawer "Downloaded music", the storage permission granted in the dialog. */
    private void openDownloaded() {
        // Drawer identifier 5 opens Downloaded music, and listing the folder needs the storage
        // permission granted.
        AppHost.tapDrawerItem(main, 5);
        AppHost.answerPermissions(main, true);
        AppHost.waitForList(main);
    }

    /** The text of the download notification, or null when there is none. */
    private String notice() {
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Reads only the first notification; String.valueOf turns a missing text into "null",
        // which matches neither expected message.
        return all.isEmpty() ? null : String.valueOf(all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
