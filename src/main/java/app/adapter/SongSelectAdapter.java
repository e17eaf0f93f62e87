/*
 * Adds tick boxes to the song rows, keeping the ticked songs in a set that outlives filtering and
 * row recycling; a tap toggles the tick, rebinds that row, then reports the tap as usual.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.R;

import java.util.ArrayList;
import java.util.HashSet;

import app.interfaces.ItemClickListener;
import app.item.Song;

/**
 * Device songs with a tick box; tapping a row ticks or unticks it, then reports the tap.
 */
public class SongSelectAdapter extends SongAdapter {
    /**
     * Song does not override equals or hashCode, so membership is by object identity.
     */
    final HashSet<Song> selected = new HashSet<>();

    public SongSelectAdapter(Context ctx, ArrayList<Song> songs, ItemClickListener listener, String type) {
        super(ctx, songs, listener, type);
    }

    @Override
    void bind(View row, Song song) {
        super.bind(row, song);
        CheckBox box = row.findViewById(R.id.cb_row);
        box.setVisibility(View.VISIBLE);
        box.setChecked(selected.contains(song));
    }

    @Override
    void click(int pos) {
        Song song = shown.get(pos);
        // remove returns false when the song was not ticked, so one call both unticks and detects
        // the case that needs an add.
        if (!selected.remove(song)) {
            selected.add(song);
        }
        notifyItemChanged(pos);
        super.click(pos);
    }

    public int getSelectedCount() {
        return selected.size();
    }

    /** The ticked songs, in list order. */
    public ArrayList<Song> getSelectedSongs() {
        ArrayList<Song> songs = new ArrayList<>();
        // Walks all rather than the set so the result keeps list order, not hash order.
        for (Song song : all) {
            if (selected.contains(song)) {
                songs.add(song);
            }
        }
        return songs;
    }

    public void selectAll(boolean select) {
        selected.clear();
        if (select) {
            for (Song song : all) {
                // Loading rows are skipped so they are not counted as selected.
                if (song != null) {
                    selected.add(song);
                }
            }
        }
        notifyDataSetChanged();
    }
}
