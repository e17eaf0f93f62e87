/*
 * Helpers for the screens: forwarding row taps to a SongPlayListener, checking the network,
 * colouring the status bar, adding a banner view, building album-art URIs and duration text, and
 * reading device music from MediaStore into Song objects. loadAllSongs fills the shared
 * PlaybackState.allSongs, and onDataLoaded copies it into an empty play queue.
 */
package app.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.BaseActivity;
import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.R;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import app.interfaces.SongPlayListener;
import app.item.Song;

/**
 * Screen helpers: hands taps on to a SongPlayListener, checks the network, colours the status
 * bar, shows the banner ad, formats durations and reads the device songs.
 */
public class PlayerController {
    Context context;
    SongPlayListener listener;

    public PlayerController(Context context) {
        this.context = context;
    }

    public PlayerController(Context context, SongPlayListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void openItem(int position, String type) {
        listener.onClick(position, type);
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, and that counts as
        // offline.
        return info != null && info.isConnected();
    }

    public void setStatusColor(Window window) {
        // This flag lets the window draw the status bar background, so the colour set next is
        // shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public void loadBannerAd(LinearLayout layout) {
        layout.addView(new AdView(context));
    }

    public Uri getAlbumArtUri(int albumId) {
        return ContentUris.withAppendedId(
                Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /** Milliseconds as m:ss, or h:mm:ss from an hour on. */
    public String formatDuration(long ms) {
        // Works in whole seconds and drops the remainder. 185000 ms gives 3:05. 3725000 ms is 3725
        // s, which gives 1:02:05.
        long s = ms / 1000;
        if (s >= 3600) {
            return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        return String.format("%d:%02d", s / 60, s % 60);
    }

    /** Reads all device music into PlaybackState.allSongs (once). */
    public void loadAllSongs() {
        // The query runs outside the lock so the slow read does not block other callers. The empty
        // check inside the lock stops a second concurrent caller from adding the songs again.
        ArrayList<Song> songs = querySongs(null, null);
        synchronized (PlaybackState.allSongs) {
            if (PlaybackState.allSongs.isEmpty()) {
                PlaybackState.allSongs.addAll(songs);
            }
        }
    }

    /** Device music matching the selection (may be null), rows as DeviceSongsFragment builds them. */
    public ArrayList<Song> querySongs(String selection, String[] args) {
        ArrayList<Song> songs = new ArrayList<>();
        // Always limited to music rows. A caller's selection is ANDed on, its ? placeholders are
        // filled from args, and rows are sorted by file name. A null cursor yields an empty list.
        Cursor c = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null,
                Media.IS_MUSIC + " != 0" + (selection == null ? "" : " AND " + selection), args,
                Media.DISPLAY_NAME + " ASC");
        if (c != null) {
            while (c.moveToNext()) {
                String id = String.valueOf(c.getLong(c.getColumnIndex(Media._ID)));
                String title = c.getString(c.getColumnIndex(Media.DISPLAY_NAME));
                String artist = c.getString(c.getColumnIndex(Media.ARTIST));
                String uri = c.getString(c.getColumnIndex(Media.DATA));
                String albumId = String.valueOf(c.getLong(c.getColumnIndex(Media.ALBUM_ID)));
                String duration = formatDuration(c.getLong(c.getColumnIndex(Media.DURATION)));
                String data = context.getString(R.string.title) + " - " + title + "</br>"
                        + context.getString(R.string.artist) + " - " + artist;
                // Image and imageSmall both hold the album id, which BaseActivity and
                // PlaylistRepository treat as an all-digit image. The category fields are empty
                // and the counters are "0".
                songs.add(new Song(id, "", "", artist, uri, albumId, albumId, title, duration, data,
                        "0", "0", "0", "0"));
            }
            c.close();
        }
        return songs;
    }

    /** Start-up data is in: with an empty queue, the device songs become the offline queue. */
    public void onDataLoaded() {
        // Acts only when nothing is queued yet and device songs exist. The context must be a
        // BaseActivity, otherwise the cast below throws.
        if (PlaybackState.playQueue.isEmpty() && !PlaybackState.allSongs.isEmpty()) {
            PlaybackState.isOnline = false;
            PlaybackState.playPosition = 0;
            PlaybackState.playQueue.addAll(PlaybackState.allSongs);
            ((BaseActivity) context).showNowPlaying(PlaybackState.playQueue.get(0), "");
        }
    }
}
