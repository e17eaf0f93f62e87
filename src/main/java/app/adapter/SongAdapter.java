/*
 * Binds song rows with title, artist and picture, and highlights the row whose id matches the song
 * at the current play position when the playback mode equals online(). Subclasses override picture
 * and online to adapt both for server songs.
 */
package app.adapter;

import android.content.Context;
import android.view.View;

import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.R;

import java.util.ArrayList;

import app.interfaces.ItemClickListener;
import app.item.Song;
import app.utils.PlaybackState;

/**
 * Device songs: album picture, title and artist; the row of the song now playing is highlighted.
 */
public class SongAdapter extends RowAdapter<Song> {
    final String type;

    public SongAdapter(Context ctx, ArrayList<Song> songs, ItemClickListener listener, String type) {
        super(ctx, songs, listener, R.layout.row_song);
        this.type = type;
    }

    @Override
    String label(Song song) {
        return song.getTitle();
    }

    @Override
    void bind(View row, Song song) {
        text(row, R.id.tv_row_title, song.getTitle());
        text(row, R.id.tv_row_sub, song.getArtist());
        picture(row, R.id.iv_row_image, picture(song));
        // Resource 0 clears the background, which a recycled row needs once it loses the
        // highlight.
        row.setBackgroundResource(isPlaying(song) ? R.drawable.adapter_playing : 0);
    }

    /** The image fields of a device song hold its album id. */
    String picture(Song song) {
        return deviceArt(song.getImageSmall());
    }

    boolean online() {
        return false;
    }

    boolean isPlaying(Song song) {
        ArrayList<Song> queue = PlaybackState.playQueue;
        int pos = PlaybackState.playPosition;
        // The bounds check keeps a stale position from indexing past the queue; e.g. position 3
        // with a queue of 3 songs counts as not playing.
        return PlaybackState.isOnline == online() && pos >= 0 && pos < queue.size()
                && song.getId().equals(queue.get(pos).getId());
    }
}
