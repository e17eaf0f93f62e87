package app.interfaces;

/**
 * Row taps from an adapter, and changes the adapter made to its own list.
 */
public interface ItemClickListener {
    void onItemClick(int position);

    void onDataChanged();
}
