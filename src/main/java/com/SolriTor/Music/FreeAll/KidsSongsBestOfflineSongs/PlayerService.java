/*
 * Runs playback as a started service, one action per intent. Play, toggle, next and previous all
 * go through play(), which reads the song at the shared PlaybackState queue and position. That
 * song's URI is loaded into a single static ExoPlayer, created on first use, and the song is
 * logged as recent. The current song is then posted as a sticky event, and a notification is shown
 * if the settings allow it. Callers must fill PlaybackState before they send an action, because
 * the service holds no queue of its own. Stop releases the player and clears its notification.
 */
package com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.item.EqualizerChangeEvent;
import app.item.Song;
import app.utils.EventBusHelper;
import app.utils.PlaybackState;
import app.utils.PlaylistRepository;
import app.utils.SettingsPrefs;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;

/**
 * Plays PlaybackState.playQueue[playPosition] with ExoPlayer. Actions: play, toggle, next,
 * previous and stop. Each played song goes into Recent and is announced with a sticky
 * EqualizerChangeEvent.
 */
public class PlayerService extends Service {
    /**
     * One player is shared through this static field. It is null until the first play and again
     * after stop, and toggle uses that null as its cue to start afresh.
     */
    public static ExoPlayer player;
    PlaylistRepository dbHelper;
    /**
     * Channel id and notification id are fixed, so every play replaces the same notification, and
     * stop can cancel it by this id.
     */
    static final String CHANNEL = "player";
    static final int NOTIFICATION_ID = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        dbHelper = new PlaylistRepository(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // String.valueOf turns a null action into the text "null", so the switch never throws on
        // it. Any action not listed here does nothing and only returns START_NOT_STICKY.
        switch (String.valueOf(intent.getAction())) {
            case "action.ACTION_PLAY":
                play();
                break;
            case "action.ACTION_TOGGLE":
                if (player == null) {
                    play();
                } else {
                    // Pauses or resumes the loaded item without reloading it. The announce call
                    // lets lists redraw even though the song has not changed.
                    player.setPlayWhenReady(!player.getPlayWhenReady());
                    announce();
                }
                break;
            case "action.ACTION_NEXT":
                move(1);
                break;
            case "action.ACTION_PREVIOUS":
                move(-1);
                break;
            case "action.ACTION_STOP":
                if (player != null) {
                    player.stop();
                    player.release();
                    player = null;
                }
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
                stopSelf();
                break;
        }
        return START_NOT_STICKY;
    }

    void move(int step) {
        // A list tapped while it loaded its next page handed on its loading row (null) too.
        PlaybackState.playQueue.remove(null);
        int size = PlaybackState.playQueue.size();
        if (size > 0) {
            // Wraps both ways around the queue. For example, with size 3, stepping back from 0
            // gives ((-1 % 3) + 3) % 3 = 2, and stepping on from 2 gives (3 % 3 + 3) % 3 = 0. An
            // empty queue leaves the position untouched and plays nothing.
            PlaybackState.playPosition = ((PlaybackState.playPosition + step) % size + size) % size;
            play();
        }
    }

    void play() {
        Song song = current();
        // An empty queue or a position out of range gives null, and the call returns without
        // creating a player or a notification.
        if (song == null) {
            return;
        }
        if (player == null) {
            player = new ExoPlayer.Builder(this).build();
        }
        // setMediaItem replaces whatever the player held, so next and previous reuse the same
        // player for the new song.
        player.setMediaItem(MediaItem.fromUri(song.getUrl()));
        player.prepare();
        player.setPlayWhenReady(true);
        // The online flag is stored with the song, so the Recent list can tell server songs from
        // device songs.
        dbHelper.addToRecent(song, PlaybackState.isOnline);
        announce();
        if (new SettingsPrefs(this).areNotificationsEnabled()) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // From Android O a notification needs its channel to exist. Creating the channel again
            // with the same values has no effect, so doing it on every play is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                        getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            }
            manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL)
                    .setSmallIcon(R.drawable.screens_play)
                    .setContentTitle(song.getTitle())
                    .setContentText(song.getArtist())
                    .build());
        }
    }

    Song current() {
        int pos = PlaybackState.playPosition;
        // Returns null for a negative position, for an empty queue, or when the position has run
        // past the end after the queue shrank.
        return pos >= 0 && pos < PlaybackState.playQueue.size() ? PlaybackState.playQueue.get(pos) : null;
    }

    /** Tells the lists and the player panel which song is current. */
    void announce() {
        Song song = current();
        if (song != null) {
            // postSticky keeps the latest event, so a subscriber that registers after this still
            // gets the current song when it registers.
            EventBusHelper.getInstance().postSticky(new EqualizerChangeEvent(song.getId(), song.getTitle(),
                    song.getImage(), song.getImageSmall(), song.getArtist()));
        }
    }
}
