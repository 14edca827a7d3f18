/*
 * Runs audio playback for a list of Audio items inside an Android Service. Activities bind to it
 * through MusicBinder and then drive it directly: they hand over the list, the index, the context,
 * the screen and mini-player views and the seek bars, then call playSong. playSong resets the
 * single MediaPlayer, loads the current item's URL, saves the song to shared preferences, shows an
 * ongoing notification and prepares asynchronously; onPrepared then records the length and starts
 * unless isPause is set. A Handler runnable refreshes the time labels, seek bar, play icons and
 * volume bar each second. Notification buttons come back as start intents to onStartCommand, which
 * maps them onto movePrevious, moveNext, a play/pause toggle, or pausing and dismissing the
 * notification.
 */
package com.mivivex.musicplayervk.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivivex.musicplayervk.R;
import com.mivivex.musicplayervk.model.Audio;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class VKMusicService extends Service {

    /**
     * SONG names the private preferences file and the rest are keys in it; playSong writes
     * POSITION, AUDIO_ID, OWNER_ID, AUDIO_ARTIST, AUDIO_TITLE and AUDIO_URL for the song it loads.
     */
    public static final String SONG = "song";
    public static final String POSITION = "position";
    public static final String SHUFFLE = "shuffle";
    public static final String REPEAT = "repeat";
    public static final String REPEAT_SHUFFLE = "repeat_shuffle";
    public static final String AUDIO_ID = "audio_id";
    public static final String OWNER_ID = "owner_id";
    public static final String AUDIO_ARTIST = "audio_artist";
    public static final String AUDIO_TITLE = "audio_title";
    public static final String AUDIO_URL = "audio_url";

    /**
     * One fixed id, so every notify call replaces the same notification and every cancel removes
     * it.
     */
    private static final int AUDIO_NOTIFICATION_ID = 111;
    /**
     * Each notification button sends its own action, and onStartCommand switches on it. The
     * actions differ, so the four PendingIntents stay distinct even though they share
     * REQUEST_CODE_PLAYER.
     */
    private static final String ACTION_BACK = "com.mivivex.musicplayervk.action_back";
    private static final String ACTION_PLAY = "com.mivivex.musicplayervk.action_play";
    private static final String ACTION_NEXT = "com.mivivex.musicplayervk.action_next";
    private static final String ACTION_DELETE = "com.mivivex.musicplayervk.action_delete";

    private static final int REQUEST_CODE_PLAYER = 1;

    /**
     * Handed to every binding client; getService returns this very instance, so clients call its
     * public methods directly.
     */
    private final IBinder musicBind = new MusicBinder();
    private boolean isRepeat = false;
    private boolean isShuffle = false;
    /**
     * Scratch copy of songPosition, used only while movePrevious and moveNext compute the next
     * index.
     */
    private int currentSongIndex = 0;

    private AudioManager audioManager;

    /**
     * Index into songs of the song being loaded or played. setSong does not check it; playSong and
     * the getters compare it against the list size.
     */
    private int songPosition;
    private ArrayList<Audio> songs;

    private MediaPlayer player;
    private Handler handler = new Handler();
    /**
     * Length in milliseconds, taken from the player in onPrepared and zero until the first song is
     * prepared; timeElapsed, timePlayed and timeRemaining are milliseconds too.
     */
    private int mediaFileLength;
    private double timeElapsed = 0;
    private double timePlayed;
    private double timeRemaining;

    private static final int MAX_VOLUME = 100;
    /**
     * Views supplied by the bound client through setSeekBars, setContext and setViews; the service
     * keeps them across songs and writes to them from its listeners and update runnable.
     */
    private SeekBar seekBarProgress;
    private SeekBar seekBarVolume;
    private RecyclerView recyclerView;
    private Context context;
    private TextView artist;
    private TextView title;
    private TextView durationStart;
    private TextView durationEnd;
    private FloatingActionButton mediaPlay;

    //play short
    TextView audio_artist;
    TextView audio_title;
    ImageView songPlayShort;

    //notification
    private NotificationManager notificationManager;
    /**
     * Both are rebuilt from scratch by makeNotification on every update; the caller then sets the
     * play button icon before notify.
     */
    private NotificationCompat.Builder notification;
    private RemoteViews remoteViews;

    /**
     * True after a pause request and false after a start. playSong reads it to decide whether a
     * prepared song starts and which completion behaviour it installs.
     */
    public boolean isPause = false;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return musicBind;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One MediaPlayer lives for the whole service; playSong reuses it through reset, and
        // onDestroy releases it.
        player = new MediaPlayer();
    }

    private void makeNotification() {
        // Every notify and cancel is preceded by a call to this method, so notificationManager is
        // fetched before use; title and artist come from the current songPosition.
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout);
        remoteViews.setTextViewText(R.id.notification_title, getSongTitle());
        remoteViews.setTextViewText(R.id.notification_artist, getSongArtist());

        // BUTTON PLAY //
        Intent playIntent = new Intent(ACTION_PLAY, null, this, VKMusicService.class);
        // FLAG_UPDATE_CURRENT updates a matching existing PendingIntent in place rather than
        // adding another one.
        PendingIntent pendingPlayIntent = PendingIntent.getService(getApplicationContext(),
                REQUEST_CODE_PLAYER, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notification_play, pendingPlayIntent);

        // BUTTON BACK //
        Intent backIntent = new Intent(ACTION_BACK, null, this, VKMusicService.class);
        PendingIntent pendingBackIntent = PendingIntent.getService(getApplicationContext(),
                REQUEST_CODE_PLAYER, backIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notification_back, pendingBackIntent);

        // BUTTON NEXT //
        Intent nextIntent = new Intent(ACTION_NEXT, null, this, VKMusicService.class);
        PendingIntent pendingNextIntent = PendingIntent.getService(getApplicationContext(),
                REQUEST_CODE_PLAYER, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notification_next, pendingNextIntent);

        // BUTTON DELETE //
        Intent deleteIntent = new Intent(ACTION_DELETE, null, this, VKMusicService.class);
        PendingIntent pendingDeleteIntent = PendingIntent.getService(getApplicationContext(),
                REQUEST_CODE_PLAYER, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notification_delete, pendingDeleteIntent);

        // Ongoing, so the user cannot swipe it away; it is cancelled only by the delete button or
        // in onDestroy.
        notification = new NotificationCompat.Builder(this)
                .setContent(remoteViews)
                .setTicker(getSongArtist())
                .setContentTitle(getSongTitle())
                .setSmallIcon(R.drawable.ic_musical_notes_notification)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true);
    }

    //player
    public class MusicBinder extends Binder {
        /**
         * Returns the service object itself, so this works only for clients in the same process.
         */
        public VKMusicService getService() {
            return VKMusicService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a system restart, and an intent without an action both fall through
        // and change nothing.
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                switch (action) {
                    case ACTION_BACK:
                        movePrevious();
                        break;
                    case ACTION_PLAY:
                        try {
                            // A toggle from the notification sets isPause, as pauseSong and
                            // startSong do.
                            if (isPlaying()) {
                                setIsPause(true);
                                player.pause();
                                updateNotificationPlay();
                            } else {
                                setIsPause(false);
                                player.start();
                                updateNotificationPause();
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        break;
                    case ACTION_NEXT:
                        moveNext();
                        break;
                    case ACTION_DELETE:
                        try {
                            // makeNotification runs first so notificationManager is set even when
                            // no song has been played yet. The player is only paused, so the
                            // loaded song stays ready to resume.
                            if (player != null) player.pause();
                            makeNotification();
                            if (notificationManager != null)
                                notificationManager.cancel(AUDIO_NOTIFICATION_ID);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
        // Keeps Service's default restart behaviour.
        return super.onStartCommand(intent, flags, startId);
    }

    //setup player
    public boolean isPause() {
        return isPause;
    }

    public void setIsPause(boolean isPause) {
        this.isPause = isPause;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setViews(TextView artist, TextView title,
                         TextView durationStart, TextView durationEnd, FloatingActionButton mediaPlay) {
        this.artist = artist;
        this.title = title;
        this.durationStart = durationStart;
        this.durationEnd = durationEnd;
        this.mediaPlay = mediaPlay;
    }

    public void setSeekBars(SeekBar seekBarProgress, SeekBar seekBarVolume) {
        this.seekBarProgress = seekBarProgress;
        this.seekBarVolume = seekBarVolume;
    }

    public void setProgressAndVolumeListeners() {
        // Progress is a percentage of the song from 0 to 99. The runnable and both listeners
        // convert between it and milliseconds through mediaFileLength / 100.
        seekBarProgress.setMax(99); // It means 100% .0-99
        seekBarProgress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the touch still reaches the SeekBar's own handling. Example: a
                // 215000 ms song gives 2150 ms per step, so progress 40 seeks to 86000 ms; the
                // integer division drops any remainder.
                if (isPlaying()) {
                    SeekBar sb = (SeekBar) v;
                    int playPositionProgress = (mediaFileLength / 100) * sb.getProgress();
                    seek(playPositionProgress);
                }
                return false;
            }
        });
        seekBarProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // fromUser keeps the runnable's own setProgress calls each second from seeking
                    // the player. Only drags and taps move playback, and they redraw the time
                    // labels at once instead of waiting for the next tick.
                    if (player != null && fromUser) {

                        int playPositionProgress = (mediaFileLength / 100) * seekBar.getProgress();
                        seek(playPositionProgress);
                        seekBar.setProgress(progress);
                        timeElapsed = playPositionProgress;
                        timePlayed = timeElapsed;
                        timeRemaining = mediaFileLength - timeElapsed;
                        updateDurationTime();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // setContext must have been called before this method, and setSeekBars too, or these calls
        // fail on null.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        seekBarVolume.setMax(MAX_VOLUME);
        // The bar ends up spanning the music stream's own volume steps, so its progress can be
        // passed to setStreamVolume unchanged.
        seekBarVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        seekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Flags 0 changes the volume without showing the system volume panel or playing a
                // sound.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void updateDurationTime() {

        // Splits milliseconds into whole minutes and leftover seconds, padding only the seconds to
        // two digits. For example, 65000 ms played shows as 1:05 and 150000 ms remaining shows as
        // -2:30.
        String playedMinutes = String.valueOf(TimeUnit.MILLISECONDS.toMinutes((long) timePlayed));
        String playedSeconds = String.valueOf(TimeUnit.MILLISECONDS.toSeconds((long) timePlayed) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) timePlayed)));
        if (playedSeconds.length() == 1) playedSeconds = "0" + playedSeconds;
        durationStart.setText(String.format("%s:%s", playedMinutes, playedSeconds));

        String remainingMinutes = String.valueOf(TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining));
        String remainingSeconds = String.valueOf(TimeUnit.MILLISECONDS.toSeconds((long) timeRemaining) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining)));
        if (remainingSeconds.length() == 1) remainingSeconds = "0" + remainingSeconds;
        durationEnd.setText(String.format("-%s:%s", remainingMinutes, remainingSeconds));
    }

    private void setDuration() {
        // Uses the list's stored duration in seconds, not the player's, so the labels are filled
        // before preparation finishes: 215 seconds shows as -3:35.
        durationStart.setText("0:00");

        int durationSeconds = songs.get(songPosition).getDuration();

        String minutes = String.valueOf(TimeUnit.SECONDS.toMinutes(durationSeconds));
        String seconds = String.valueOf(TimeUnit.SECONDS.toSeconds(durationSeconds) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(durationSeconds)));
        if (seconds.length() == 1) seconds = "0" + seconds;
        durationEnd.setText(String.format("-%s:%s", minutes, seconds));
    }

    public void setSong(int songIndex) {
        // No bounds check here; playSong does nothing and the getters return empty text when the
        // index is not below the list size.
        songPosition = songIndex;
    }

    public void playSong() {
        try {
            // Does nothing at all for a missing or empty list, a missing player, or an index past
            // the end.
            if (!isListNull() && songs.size() != 0 && player != null && songPosition < songs.size()) {
                // Returns the player to the idle state that setDataSource needs, whether the
                // previous song was playing, paused or finished.
                player.reset();
                try {
                    String songPath = songs.get(songPosition).getUrl();
                    player.setDataSource(songPath);
                } catch (Exception e) {
                    // Nothing to play: the song is neither remembered nor shown as playing.
                    e.printStackTrace();
                    return;
                }
                try {
                    // A failure here, such as unset duration labels, is logged and loading
                    // continues.
                    setDuration();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Saved before preparation, so the stored song is the one requested even if it
                // never starts.
                SharedPreferences songPreferences = getSharedPreferences(SONG, MODE_PRIVATE);
                SharedPreferences.Editor songEditor = songPreferences.edit();
                songEditor.putInt(POSITION, songPosition);
                songEditor.putLong(AUDIO_ID, songs.get(songPosition).getId());
                songEditor.putLong(OWNER_ID, songs.get(songPosition).getOwnerId());
                songEditor.putString(AUDIO_ARTIST, getSongArtist());
                songEditor.putString(AUDIO_TITLE, getSongTitle());
                songEditor.putString(AUDIO_URL, songs.get(songPosition).getUrl());
                songEditor.apply();

                //notification
                makeNotification();
                remoteViews.setImageViewResource(R.id.notification_play, android.R.drawable.ic_media_pause);
                // представляем уведомление
                notification.setContent(remoteViews);
                notificationManager.notify(AUDIO_NOTIFICATION_ID, notification.build());

                // The buffered percentage maps straight onto the bar's secondary progress.
                player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                        seekBarProgress.setSecondaryProgress(percent);
                    }
                });

                try {
                    // The mini-player views may be unset; that failure is logged and the main
                    // screen's views are still tried.
                    audio_artist.setText(getSongArtist());
                    audio_title.setText(getSongTitle());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    artist.setText(getSongArtist());
                    title.setText(getSongTitle());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A paused service keeps the prepared song until startSong starts it.
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaFileLength = player.getDuration();
                        if (!isPause()) {
                            mediaPlayer.start();
                        }
                    }
                });

                // The completion behaviour depends on isPause when playSong runs, not when the
                // song ends. If the service was paused, finishing reloads the same index.
                // Otherwise repeat restarts the song and anything else steps on through moveNext.
                if (!isPause) {
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            if (isRepeat) {
                                // Clearing the pause flag before reloading makes the new
                                // onPrepared start the song.
                                setIsPause(false);
                                setSong(songPosition);
                                playSong();
                            } else {
                                moveNext();
                            }
                        }
                    });
                } else {
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            playSong();
                        }
                    });
                }

                // Prepares off the main thread, so a slow network does not hold the screen; the
                // onPrepared listener set above takes the length and starts playback.
                player.prepareAsync();

                // The first tick comes after 10 ms so the labels and icons refresh almost at once.
                handler.postDelayed(updateSeekBarAndTime, 10);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes only the main screen's artist and title from the current index; it loads and plays
     * nothing.
     */
    public void playSongWithPlayer() {
        try {
            artist.setText(getSongArtist());
            title.setText(getSongTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void movePrevious() {
        try {
            if (player != null && songs != null) {
                // Wraps from the first song to the last: with 10 songs, index 0 becomes 9 and any
                // other index k becomes k - 1.
                currentSongIndex = getCurrentSongIndex();
                if (currentSongIndex > 0) {
                    currentSongIndex = currentSongIndex - 1;
                } else {
                    currentSongIndex = songs.size() - 1;
                }
                setSong(currentSongIndex);
                playSong();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void moveNext() {
        try {
            if (player != null && songs != null) {
                // Wraps from the last song to the first: with 10 songs, index 9 becomes 0. An
                // empty list yields 0, and playSong then does nothing.
                currentSongIndex = getCurrentSongIndex();
                if (currentSongIndex < (songs.size() - 1)) {
                    currentSongIndex = currentSongIndex + 1;
                } else {
                    currentSongIndex = 0;
                }
                setSong(currentSongIndex);
                playSong();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setList(ArrayList<Audio> theSongs) {
        // Keeps the caller's list object itself, so later changes the caller makes to it are seen
        // here.
        songs = theSongs;
    }

    public ArrayList<Audio> getList() {
        return songs;
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public boolean isListNull() {
        return songs == null;
    }

    public String getSongTitle() {
        String songTitle = "";
        // Returns empty text, not null, when there is no list, the list is empty or the index is
        // past the end; getSongArtist follows the same rule.
        if (songs != null && songs.size() != 0 && songPosition < songs.size()) {
            Audio currentSong = songs.get(songPosition);
            songTitle = currentSong.getTitle();
        }
        return songTitle;
    }

    public String getSongArtist() {
        String songArtist = "";
        if (songs != null && songs.size() != 0 && songPosition < songs.size()) {
            Audio currentSong = songs.get(songPosition);
            songArtist = currentSong.getArtist();
        }
        return songArtist;
    }

    // Player short
    public void setPlayerShortViews(TextView audio_artist, TextView audio_title, ImageView songPlayShort) {
        this.audio_artist = audio_artist;
        this.audio_title = audio_title;
        this.songPlayShort = songPlayShort;
    }

    public void seek(int currentPosition) {
        // Takes milliseconds, as produced by the seek bar conversion.
        player.seekTo(currentPosition);
    }

    private Runnable updateSeekBarAndTime = new Runnable() {
        public void run() {
            // mediaPlay, songPlayShort, seekBarProgress, seekBarVolume and audioManager must all
            // be set before the first tick, since nothing here guards them.
            if (isPlaying()) {
                mediaPlay.setImageResource(android.R.drawable.ic_media_pause);
                songPlayShort.setImageResource(android.R.drawable.ic_media_pause);
                try {
                    timeElapsed = player.getCurrentPosition();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                timePlayed = timeElapsed;
                timeRemaining = mediaFileLength - timeElapsed;
                updateDurationTime();
                // Converts back to a percentage: 86000 of 215000 ms gives 40.
                seekBarProgress.setProgress((int) ((float) timeElapsed / mediaFileLength * 100));
                mediaPlay.setImageResource(android.R.drawable.ic_media_pause);
            } else {
                mediaPlay.setImageResource(android.R.drawable.ic_media_play);
                songPlayShort.setImageResource(android.R.drawable.ic_media_play);
                mediaPlay.setImageResource(android.R.drawable.ic_media_play);
            }
            // Follows volume changes made outside the bar, such as with the hardware keys.
            seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            // The runnable re-posts itself every second until onDestroy, and playSong posts it
            // again on every call, so each played song adds one more copy of this loop.
            handler.postDelayed(this, 1000);
        }
    };

    public boolean isPlaying() {
        boolean isPlaying;
        try {
            // Any exception from the player, such as IllegalStateException in an invalid state,
            // counts as not playing.
            isPlaying = player.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
            isPlaying = false;
        }
        return isPlaying;
    }

    public void pauseSong() {
        // pauseSong and pauseSongShort differ only in which icon they switch: the main screen's
        // button or the mini-player's.
        try {
            setIsPause(true);
            player.pause();
            updateNotificationPlay();
            mediaPlay.setImageResource(android.R.drawable.ic_media_play);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void pauseSongShort() {
        try {
            setIsPause(true);
            player.pause();
            updateNotificationPlay();
            songPlayShort.setImageResource(android.R.drawable.ic_media_play);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void startSong() {
        // startSong and startSongShort differ only in which icon they switch. Clearing isPause
        // also lets a song still being prepared start in onPrepared.
        try {
            setIsPause(false);
            player.start();
            updateNotificationPause();
            mediaPlay.setImageResource(android.R.drawable.ic_media_pause);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void startSongShort() {
        try {
            setIsPause(false);
            player.start();
            updateNotificationPause();
            songPlayShort.setImageResource(android.R.drawable.ic_media_pause);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void updateNotificationPlay() {
        //notification
        makeNotification();
        // Shows the play icon, meaning playback is paused, while updateNotificationPause shows the
        // pause icon during playback. Both rebuild the whole notification and replace the one
        // under AUDIO_NOTIFICATION_ID.
        remoteViews.setImageViewResource(R.id.notification_play, android.R.drawable.ic_media_play);
        // представляем уведомление
        notification.setContent(remoteViews);
        notificationManager.notify(AUDIO_NOTIFICATION_ID, notification.build());
    }

    private void updateNotificationPause() {
        //notification
        makeNotification();
        remoteViews.setImageViewResource(R.id.notification_play, android.R.drawable.ic_media_pause);
        // представляем уведомление
        notification.setContent(remoteViews);
        notificationManager.notify(AUDIO_NOTIFICATION_ID, notification.build());
    }

    public boolean isShuffle() {
        return isShuffle;
    }

    public boolean isRepeat() {
        return isRepeat;
    }

    public int getCurrentSongIndex() {
        // Returns songPosition, the index playSong loads, not the currentSongIndex field.
        return songPosition;
    }

    public void setRepeatSong(boolean repeatSong) {
        isRepeat = repeatSong;
    }

    public void setShuffleSong(boolean shuffleSong) {
        isShuffle = shuffleSong;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDestroy() {
        // stop is called only while playing; then the update loop ends and the player is released.
        if (isPlaying()) player.stop();
        if (notificationManager != null)
            notificationManager.cancel(AUDIO_NOTIFICATION_ID);
        handler.removeCallbacks(updateSeekBarAndTime);
        player.release();
        super.onDestroy();
    }
}
