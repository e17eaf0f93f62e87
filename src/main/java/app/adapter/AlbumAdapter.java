package app.adapter;

import android.content.Context;
import android.view.View;

import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.R;

import java.util.ArrayList;

import app.item.EqualizerChangeEvent;

/**
 * Albums (server or device, whose picture is an album art URI): picture and name in a grid cell.
 * A null item is the loading footer.
 */
public class AlbumAdapter extends RowAdapter<EqualizerChangeEvent> {
    /** online is not needed: server and device albums both carry a picture URI string. */
    public AlbumAdapter(Context ctx, ArrayList<EqualizerChangeEvent> albums, boolean online) {
        super(ctx, albums, null, R.layout.row_card);
    }

    @Override
    String label(EqualizerChangeEvent album) {
        return album.getName();
    }

    @Override
    void bind(View row, EqualizerChangeEvent album) {
        text(row, R.id.tv_row_title, album.getName());
        picture(row, R.id.iv_row_image, album.getImage());
    }
}
