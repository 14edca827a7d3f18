/*
 * Plays the signed-in user's tracks through MainActivity and its VKMusicService, then checks both
 * sets of player views, the notification, the seek and volume bars, and the saving, downloading
 * and restoring of state. The main looper is advanced by hand with idle, so timed work such as
 * progress updates, track ends and slow preparation happens only when a test idles.
 * ShadowMediaPlayer reports the player's state for the asserts.
 */
package com.mivivex.musicplayervk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivivex.musicplayervk.activities.MainActivity;
import com.mivivex.musicplayervk.model.Audio;
import com.mivivex.musicplayervk.services.VKMusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private MainActivity main;

    @Before
    public void setUp() {
        AppHost.start();
    }

    /** Taps the row and waits until the service plays it. */
    private VKMusicService play(int row) {
        AppHost.row(main, row).performClick();
        // musicService may still be null when polling starts, hence the null check; the returned
        // instance is the one that later asserts inspect.
        AppHost.waitFor(() -> main.musicService != null && main.musicService.isPlaying());
        return main.musicService;
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        idle(0);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        // Compares icons by the drawable resource the ImageView was built from, so the active and
        // plain repeat and shuffle images can be told apart.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Sets a bar as the user does with a screen reader (a user's change, like a drag). */
    private void slide(int id, int progress) {
        Bundle args = new Bundle();
        // The progress goes in as a float under the framework's set-progress argument key; the
        // assert fails if the bar refuses the action.
        args.putFloat(AccessibilityNodeInfo.ACTION_ARGUMENT_PROGRESS_VALUE, progress);
        assertTrue(main.findViewById(id).performAccessibilityAction(android.R.id.accessibilityActionSetProgress, args));
    }

    @Test
    public void tapPlaysBothPlayersPauseNextPreviousWrapAndSongIsRemembered() {
        main = AppHost.signIn();
        VKMusicService service = play(0);
        assertEquals("Northern Lanterns | Cold Harbor Lights", text(R.id.songArtist) + " | " + text(R.id.songTitle));
        assertEquals("Northern Lanterns | Cold Harbor Lights", text(R.id.audio_artist) + " | " + text(R.id.audio_title));
        idle(65_000);
        assertEquals("1:05", text(R.id.songDurationStart));
        // The seek test's asserts put the played length at 200 s (1:40 on each side at 50), so 65
        // s is 32.5 percent, kept as 32.
        assertEquals(32, ((SeekBar) main.findViewById(R.id.seekBarProgress)).getProgress());
        tap(R.id.media_play_pause);
        assertFalse(service.isPlaying());
        tap(R.id.media_play_pause);
        assertTrue(service.isPlaying());
        tap(R.id.song_play_short);
        assertFalse(service.isPlaying());
        // Previous from index 0 wraps to the last of the ten tracks; because playback was paused,
        // the new track is only prepared, not started.
        tap(R.id.media_previous);
        assertEquals("Broken Link", text(R.id.songTitle));
        assertFalse(service.isPlaying());
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(service.getPlayer()).getState());
        tap(R.id.song_play_short);
        assertTrue(service.isPlaying());
        tap(R.id.media_next);
        assertEquals("Cold Harbor Lights", text(R.id.audio_title));
        assertTrue(service.isPlaying());
        tap(R.id.media_next);
        // The second next reaches index 1, and that track's id is saved in the song preferences.
        assertEquals(1002, main.getSharedPreferences("song", Context.MODE_PRIVATE).getLong("audio_id", 0));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Velvet Orbit | Neon Tides", text(R.id.audio_artist) + " | " + text(R.id.audio_title));
    }

    @Test
    public void atTrackEndRepeatReplaysItElseNextPlays() {
        main = AppHost.signIn();
        VKMusicService service = play(0);
        tap(R.id.repeat);
        assertEquals(R.drawable.ic_repeat_active, icon(R.id.repeat));
        // With repeat on, a full track length of idle ends the track and it starts over: the index
        // stays 0 and the position is back in the first half.
        idle(AppHost.TRACK_LENGTH_MS);
        assertEquals(0, service.getCurrentSongIndex());
        assertTrue(service.isPlaying() && service.getPlayer().getCurrentPosition() < AppHost.TRACK_LENGTH_MS / 2);
        tap(R.id.repeat);
        assertEquals(R.drawable.ic_repeat, icon(R.id.repeat));
        // With repeat off, the same end moves on to index 1.
        idle(AppHost.TRACK_LENGTH_MS);
        assertEquals("Neon Tides", text(R.id.songTitle));
        assertTrue(service.isPlaying());
        tap(R.id.shuffle);
        assertTrue(service.isShuffle());
        assertEquals(R.drawable.ic_shuffle_active, icon(R.id.shuffle));
        tap(R.id.shuffle);
        assertFalse(service.isShuffle());
        assertEquals(R.drawable.ic_shuffle, icon(R.id.shuffle));
    }

    @Test
    public void seekBarSeeksAndShowsTimesOfTheKnownLengthVolumeBarSetsStream() {
        main = AppHost.signIn();
        VKMusicService service = play(0);
        slide(R.id.seekBarProgress, 50);
        // Both times follow from the bar at once; the player's position is checked only after
        // idle(0), within one second.
        assertEquals("1:40", text(R.id.songDurationStart));
        assertEquals("-1:40", text(R.id.songDurationEnd));
        idle(0);
        assertEquals(AppHost.TRACK_LENGTH_MS / 2, service.getPlayer().getCurrentPosition(), 1000);
        slide(R.id.seekBarVolume, 4);
        assertEquals(4, ((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** Clicks a notification button: its PendingIntent is sent (refused unless it names the service), then delivered. */
    private static void press(VKMusicService service, RemoteViews views, int viewId) throws Exception {
        PendingIntent button = null;
        // mActions, mResponse, mViewId and mPendingIntent are private fields of the framework's
        // RemoteViews and its actions, read through reflection. An action with an mResponse field
        // is taken as the click handler, and the last match for the view id wins.
        for (Object action : (List<?>) ReflectionHelpers.getField(views, "mActions")) {
            if (ReflectionHelpers.hasField(action.getClass(), "mResponse") && (int) ReflectionHelpers.getField(action, "mViewId") == viewId)
                button = ReflectionHelpers.getField(ReflectionHelpers.getField(action, "mResponse"), "mPendingIntent");
        }
        button.send();
        service.onStartCommand(shadowOf(button).getSavedIntent(), 0, 1);
        idle(0);
    }

    @Test
    public void notificationShowsSongAndItsButtonsReachTheService() throws Exception {
        main = AppHost.signIn();
        VKMusicService service = play(0);
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 111 is the one the service posts; its content view lists the title
        // before the artist.
        RemoteViews views = shadowOf(manager).getNotification(111).contentView;
        assertEquals("Cold Harbor Lights | Northern Lanterns", AppHost.texts(views.apply(RuntimeEnvironment.getApplication(), null)));
        press(service, views, R.id.notification_play);
        assertFalse(service.isPlaying());
        // Back from index 0 wraps to 9 and, while paused, does not start playing.
        press(service, views, R.id.notification_back);
        assertEquals(9, service.getCurrentSongIndex());
        assertFalse(service.isPlaying());
        press(service, views, R.id.notification_play);
        assertTrue(service.isPlaying());
        press(service, views, R.id.notification_next);
        assertEquals(0, service.getCurrentSongIndex());
        assertTrue(service.isPlaying());
        press(service, views, R.id.notification_delete);
        assertFalse(service.isPlaying());
        assertNull(shadowOf(manager).getNotification(111));
        // The system ends the service: the player is released and the bars are no longer updated.
        service.onDestroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(service.getPlayer()).getState());
        SeekBar volume = (SeekBar) main.findViewById(R.id.seekBarVolume);
        int shown = volume.getProgress();
        ((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, shown + 1, 0);
        idle(2000);
        assertEquals(shown, volume.getProgress());
    }

    @Test
    public void slowTrackIsPreparedWithoutHoldingTheScreenThenPlays() {
        main = AppHost.signIn();
        VKMusicService service = play(0);
        // From here on, each new source takes 3000 ms to prepare; the first track was prepared
        // before this provider was set.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(AppHost.TRACK_LENGTH_MS, 3000));
        long tapped = SystemClock.uptimeMillis();
        tap(R.id.media_next);
        // Uptime advances only when the looper idles, so a value under 3000 ms means the tap
        // returned without waiting for the preparation.
        assertTrue(SystemClock.uptimeMillis() - tapped < 3000);
        assertEquals("Neon Tides", text(R.id.songTitle));
        assertFalse(service.isPlaying());
        // The title changes at once, but playback begins only after the 3000 ms have passed.
        idle(3000);
        assertTrue(service.isPlaying());
    }

    @Test
    public void closedScreenReleasesItsBindingWhilePlaybackGoesOn() {
        // The activity that signIn returns is not used; a controller-built one is driven instead
        // so that its lifecycle can be ended.
        AppHost.signIn();
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        main = shown.get();
        AppHost.waitForList(main);
        VKMusicService service = play(0);
        shown.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        assertTrue(service.isPlaying());
    }

    @Test
    public void playerButtonsAddFriendsTrackToMyMusicAndDownloadIt() {
        Context app = RuntimeEnvironment.getApplication();
        // Drawer position 2 is the friends screen, stored before sign-in so the first screen shows
        // friends; row 0 opens the first friend's four tracks, and row 1 of those is played.
        app.getSharedPreferences("navigation_draw_position", Context.MODE_PRIVATE).edit().putInt("current_selected_position", 2).commit();
        main = AppHost.signIn();
        AppHost.row(main, 0).performClick();
        AppHost.waitFor(() -> AppHost.rows(main).size() == 4);
        play(1);
        tap(R.id.ic_add_player);
        AppHost.waitFor(() -> app.getString(R.string.audio_added).equals(ShadowToast.getTextOfLatestToast()));
        // Both storage permissions are granted before the save tap, so no permission request
        // stands in the way of the download.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(R.id.ic_save_player);
        File file = new File(Environment.getExternalStorageDirectory(), "musicplayervk/Marla Quinn - Sunday Letters.mp3");
        AppHost.waitFor(() -> file.length() == 44032);
        // Position 0 is the own list: a new activity shows eleven tracks, the ten from sign-in
        // plus the added one on top.
        app.getSharedPreferences("navigation_draw_position", Context.MODE_PRIVATE).edit().putInt("current_selected_position", 0).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.waitForList(main);
        assertEquals(11, AppHost.rows(main).size());
        assertEquals("Sunday Letters | 3:53 | Marla Quinn", AppHost.rows(main).get(0));
    }

    @Test
    public void listOnScreenIsSavedOnStopAndRestoredAtNextStart() {
        AppHost.signIn();
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.waitForList(shown.get());
        shown.pause().stop();
        // Saving runs after stop and may finish later, so the provider at CONTENT_URI is polled
        // until it holds all ten rows.
        AppHost.waitFor(() -> {
            try (Cursor saved = RuntimeEnvironment.getApplication().getContentResolver().query(MainActivity.CONTENT_URI, null, null, null, null)) {
                return saved.getCount() == 10;
            }
        });
        // Emptying the static list makes the next create() fill it from the provider rather than
        // from memory.
        MainActivity.songs = new ArrayList<>();
        Robolectric.buildActivity(MainActivity.class).create();
        assertEquals(10, MainActivity.songs.size());
        Audio first = MainActivity.songs.get(0);
        // Duration is stored in seconds: 214 is the 3:34 the list shows.
        assertEquals("Northern Lanterns | Cold Harbor Lights | 214 | http://cs1.vkuseraudio.example/audio/20481632_1001.mp3",
                first.getArtist() + " | " + first.getTitle() + " | " + first.getDuration() + " | " + first.getUrl());
        assertEquals("Broken Link", MainActivity.songs.get(9).getTitle());
    }
}
