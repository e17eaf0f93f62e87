/*
 * Shows playlists as rows of up to four pictures with a name and a delete button that removes the
 * playlist from PlaylistRepository and then from the adapter.
 */
package app.adapter;

import android.content.Context;
import android.view.View;

import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.R;

import java.util.ArrayList;

import app.interfaces.ItemClickListener;
import app.item.Playlist;
import app.utils.PlaylistRepository;

/**
 * Playlists (online or offline): four pictures, the name and a delete button.
 */
public class PlaylistAdapter extends RowAdapter<Playlist> {
    static final int[] PICTURES = {R.id.iv_row_1, R.id.iv_row_2, R.id.iv_row_3, R.id.iv_row_4};
    final boolean online;

    public PlaylistAdapter(Context ctx, ArrayList<Playlist> playlists, ItemClickListener listener, boolean online) {
        super(ctx, playlists, listener, R.layout.row_playlist);
        this.online = online;
    }

    /** The playlist at an index of the caller's list (the index taps report). */
    public Playlist getPlaylist(int pos) {
        // Reads all, not shown, because RowAdapter.click already maps a filtered row to its index
        // in the caller's list.
        return all.get(pos);
    }

    @Override
    String label(Playlist playlist) {
        return playlist.getName();
    }

    @Override
    void bind(View row, final Playlist playlist) {
        text(row, R.id.tv_row_title, playlist.getName());
        ArrayList<String> images = playlist.getImageList();
        for (int i = 0; i < PICTURES.length; i++) {
            // Missing slots give null so the placeholder shows; e.g. a list of two images fills
            // slots 0 and 1 and leaves 2 and 3 on the placeholder.
            String image = images != null && i < images.size() ? images.get(i) : null;
            // Offline playlist images go through deviceArt, so a numeric album id becomes an album
            // art URI.
            picture(row, PICTURES[i], online ? image : deviceArt(image));
        }
        row.findViewById(R.id.iv_row_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PlaylistRepository(ctx).removePlaylist(playlist.getId(), online);
                remove(playlist);
            }
        });
    }
}
