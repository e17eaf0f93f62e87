package app.adapter;

import android.content.Context;
import android.view.View;

import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.R;

import java.util.ArrayList;

import app.item.Category;

/**
 * Categories: picture and name in a grid cell. A null item is the loading footer.
 */
public class CategoryAdapter extends RowAdapter<Category> {

    public CategoryAdapter(Context ctx, ArrayList<Category> categories) {
        super(ctx, categories, null, R.layout.row_card);
    }

    /** Hides the loading footer once the last page is in. */
    public void hideFooter() {
        footerHidden = true;
        notifyDataSetChanged();
    }

    @Override
    String label(Category category) {
        return category.getName();
    }

    @Override
    void bind(View row, Category category) {
        text(row, R.id.tv_row_title, category.getName());
        picture(row, R.id.iv_row_image, category.getImage());
    }
}
