/*
 * Shows home-screen banners as card cells, filling each with the banner's name and picture through
 * RowAdapter's shared helpers.
 */
package app.adapter;

import android.content.Context;
import android.view.View;

import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.R;

import java.util.ArrayList;

import app.item.CategoryItem;

/**
 * Home banners: picture and name.
 */
public class BannerAdapter extends RowAdapter<CategoryItem> {

    public BannerAdapter(Context ctx, ArrayList<CategoryItem> banners) {
        // No click listener is passed, so RowAdapter attaches no row taps; the search filter
        // matches on the banner name.
        super(ctx, banners, null, R.layout.row_card);
    }

    @Override
    String label(CategoryItem banner) {
        return banner.getName();
    }

    @Override
    void bind(View row, CategoryItem banner) {
        text(row, R.id.tv_row_title, banner.getName());
        picture(row, R.id.iv_row_image, banner.getImage());
    }
}
