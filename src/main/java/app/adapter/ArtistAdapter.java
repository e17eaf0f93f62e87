package app.adapter;

import android.content.Context;
import android.view.View;

import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.R;

import java.util.ArrayList;

import app.item.Artist;

/**
 * Artists: picture (server artists only; device artists get the placeholder) and name.
 */
public class ArtistAdapter extends RowAdapter<Artist> {
    final boolean online;

    public ArtistAdapter(Context ctx, ArrayList<Artist> artists, boolean online) {
        super(ctx, artists, null, R.layout.row_card);
        this.online = online;
    }

    /** The artist of a shown row. */
    public Artist getArtist(int pos) {
        return shown.get(pos);
    }

    @Override
    String label(Artist artist) {
        return artist.getName();
    }

    @Override
    void bind(View row, Artist artist) {
        text(row, R.id.tv_row_title, artist.getName());
        picture(row, R.id.iv_row_image, online ? artist.getImage() : null);
    }
}
