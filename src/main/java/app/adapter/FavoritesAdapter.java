/*
 * Extends the song rows with a favourite star, an add-to-playlist button and a remove button, all
 * backed by one PlaylistRepository made from the context. Each bind sets the star from the
 * repository's current state and wires the three click handlers. Those handlers write to the
 * repository first, then either refresh the list or drop the row through RowAdapter.remove, which
 * also tells the listener. Pictures are used as stored paths, and the playing highlight only
 * matches while playback is online.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.R;

import java.util.ArrayList;

import app.interfaces.ItemClickListener;
import app.item.Playlist;
import app.item.Song;
import app.utils.PlaylistRepository;

/**
 * Online songs: picture, title, artist, a favourite star and "add to playlist". With type
 * "playlist" a row can be removed from the playlist the screen shows (its Intent extra "item");
 * with type "fav" unmarking a song drops its row.
 */
public class FavoritesAdapter extends SongAdapter {
    final PlaylistRepository repository;

    public FavoritesAdapter(Context ctx, ArrayList<Song> songs, ItemClickListener listener, String type) {
        super(ctx, songs, listener, type);
        // One repository serves every row, so favourite checks in bind and the writes in the click
        // handlers go to the same place.
        repository = new PlaylistRepository(ctx);
    }

    @Override
    String picture(Song song) {
        // Server songs carry a picture path, so the album-id conversion that SongAdapter applies
        // is skipped.
        return song.getImageSmall();
    }

    @Override
    boolean online() {
        // Makes isPlaying match only when the playback state is online.
        return true;
    }

    @Override
    void bind(View row, final Song song) {
        super.bind(row, song);
        ImageView fav = row.findViewById(R.id.iv_row_fav);
        View add = row.findViewById(R.id.iv_row_add);
        View remove = row.findViewById(R.id.iv_row_remove);
        fav.setVisibility(View.VISIBLE);
        add.setVisibility(View.VISIBLE);
        // The remove button belongs to a playlist screen only; every other type hides it with GONE
        // so it takes no space.
        remove.setVisibility("playlist".equals(type) ? View.VISIBLE : View.GONE);
        fav.setImageResource(repository.isFavorite(song.getId())
                ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read again at tap time rather than captured at bind, so a second
                // tap undoes the first even before the row is rebound.
                if (!repository.isFavorite(song.getId())) {
                    repository.addToFavorites(song);
                } else {
                    repository.removeFromFavorites(song.getId());
                    // On the favourites screen an unmarked song no longer belongs there, so its
                    // row is dropped; remove already refreshes the list, hence the early return.
                    if ("fav".equals(type)) {
                        remove(song);
                        return;
                    }
                }
                notifyDataSetChanged();
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToPlaylist(song);
            }
        });
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The playlist comes from the hosting activity's Intent extra "item", so ctx has
                // to be that activity.
                Playlist playlist = (Playlist) ((Activity) ctx).getIntent().getSerializableExtra("item");
                repository.removeSongFromPlaylist(song.getId(), playlist.getId(), true);
                remove(song);
            }
        });
    }

    /** Lists the online playlists; picking one adds the song to it. */
    void addToPlaylist(final Song song) {
        final ArrayList<Playlist> playlists = repository.loadPlaylists(true);
        // With no online playlist there is nothing to pick, so a short toast replaces the dialog.
        if (playlists.isEmpty()) {
            Toast.makeText(ctx, R.string.err_no_playlist_found, Toast.LENGTH_SHORT).show();
            return;
        }
        String[] names = new String[playlists.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = playlists.get(i).getName();
        }
        new AlertDialog.Builder(ctx)
                .setTitle(R.string.adapter_add_to_playlist)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped index in names, built in the same order as
                        // playlists, so it picks the matching playlist.
                        repository.addSongToPlaylist(song, playlists.get(which).getId(), true);
                        Toast.makeText(ctx, R.string.adapter_added_to_playlist, Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }
}
