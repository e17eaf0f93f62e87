/*
 * Supplies the common RecyclerView plumbing for the list adapters; a subclass only gives a label
 * for search and a bind for a row. Two lists are kept: all is the caller's list, and shown is
 * either that same object or a filtered copy. RecyclerView positions index shown, while taps are
 * reported as indexes into all. A null entry becomes the loading row, hidden once footerHidden is
 * set.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.interfaces.ItemClickListener;
import app.utils.PlayerController;

/**
 * Shared part of the adapters: the caller's list, the rows the search filter keeps (by title or
 * name, ignoring case), and the loading row that a null item stands for.
 */
abstract class RowAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    final Context ctx;
    final ArrayList<T> all;
    final ItemClickListener listener;
    final int layout;
    /**
     * The same object as all until a non-empty search runs; code tests identity (shown == all) to
     * tell the two cases apart.
     */
    ArrayList<T> shown;
    boolean footerHidden;

    RowAdapter(Context ctx, ArrayList<T> all, ItemClickListener listener, int layout) {
        this.ctx = ctx;
        this.all = all;
        this.listener = listener;
        this.layout = layout;
        shown = all;
    }

    abstract String label(T item);

    abstract void bind(View row, T item);

    public T getItem(int pos) {
        return shown.get(pos);
    }

    public boolean isFooter(int pos) {
        return shown.get(pos) == null;
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public int getItemViewType(int pos) {
        // Type 1 is the loading row for a null entry and 0 a normal row; onCreateViewHolder
        // depends on these two values.
        return shown.get(pos) == null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(ctx).inflate(viewType == 1 ? R.layout.row_loading : layout, parent, false);
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(row) {
        };
        // Loading rows get no click handler, and adapters built with a null listener get none at
        // all.
        if (viewType == 0 && listener != null) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A negative position means the holder is not currently bound, e.g. just after
                    // a removal, so the tap is ignored.
                    if (holder.getBindingAdapterPosition() >= 0) {
                        click(holder.getBindingAdapterPosition());
                    }
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        T item = shown.get(pos);
        if (item != null) {
            bind(holder.itemView, item);
        } else {
            // Visibility is set on every bind, so a change to footerHidden shows after the next
            // refresh.
            holder.itemView.setVisibility(footerHidden ? View.GONE : View.VISIBLE);
        }
    }

    /** Reports a tap with the row's index in the caller's list. */
    void click(int pos) {
        // When filtered, indexOf finds the first equal item; e.g. shown [b] taken from all [a, b]
        // reports 1.
        listener.onItemClick(shown == all ? pos : all.indexOf(shown.get(pos)));
    }

    /** Drops an item from the caller's list and the shown rows, then tells the screen. */
    void remove(T item) {
        all.remove(item);
        // A filtered copy needs the removal too; when shown is all itself, one remove covers both.
        if (shown != all) {
            shown.remove(item);
        }
        notifyDataSetChanged();
        listener.onDataChanged();
    }

    /** A device picture: an album id becomes its album art URI; anything else is kept. */
    String deviceArt(String albumId) {
        // Only all-digit strings count as album ids; null, empty strings and paths pass through,
        // e.g. "42" becomes album 42's art URI while "/x.jpg" stays.
        if (albumId == null || !albumId.matches("\\d+")) {
            return albumId;
        }
        return String.valueOf(new PlayerController(ctx).getAlbumArtUri(Integer.parseInt(albumId)));
    }

    static void text(View row, int id, String text) {
        ((TextView) row.findViewById(id)).setText(text);
    }

    static void picture(View row, int id, String path) {
        // An empty path is turned into null so Picasso shows the placeholder instead of failing on
        // it.
        Picasso.get().load(path == null || path.isEmpty() ? null : path)
                .placeholder(R.drawable.placeholder_song).into((ImageView) row.findViewById(id));
    }

    /** Filters on the main thread, so the caller's list is never read while it changes. */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                return new FilterResults();
            }

            @Override
            protected void publishResults(CharSequence query, FilterResults results) {
                String text = query == null ? "" : query.toString().toLowerCase();
                shown = all;
                if (!text.isEmpty()) {
                    shown = new ArrayList<>();
                    for (T item : all) {
                        // Loading rows are left out of search results, and String.valueOf turns a
                        // null label into "null" so matching does not throw.
                        if (item != null && String.valueOf(label(item)).toLowerCase().contains(text)) {
                            shown.add(item);
                        }
                    }
                }
                notifyDataSetChanged();
            }
        };
    }
}
