/*
 * Shows a two-column grid of albums fetched page by page from PlaybackState.albumsUrl with the
 * page number appended, and lets the search box filter the adapter. onCreateView wires the grid
 * and the click and scroll listeners, then calls loadAlbums for page 1. Each scroll to the end
 * calls loadAlbums again with reloading set. loadAlbums either runs an AlbumsLoader, whose onEnd
 * appends the page to items and calls updateAdapter, or, with no network, goes straight to
 * showEmptyView. showEmptyView picks an error layout by comparing errorMessage with three string
 * resources, and its retry button calls loadAlbums again for the current page.
 */
package app.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.R;
import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.SongByCatActivity;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import app.adapter.AlbumAdapter;
import app.task.AlbumsLoader;
import app.interfaces.AlbumsLoadListener;
import app.interfaces.SongPlayListener;
import app.item.EqualizerChangeEvent;
import app.utils.EndlessScrollListener;
import app.utils.PlaybackState;
import app.utils.PlayerController;
import app.utils.RecyclerItemClickListener;

public class AlbumsFragment extends Fragment {

    AlbumAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Backing list passed to every AlbumAdapter built in updateAdapter. Each loaded page is
     * appended here, and its size decides whether the grid or the empty view is shown.
     */
    ArrayList<EqualizerChangeEvent> items;
    CircularProgressBar progressBar;
    FrameLayout emptyView;
    PlayerController playerController;
    /**
     * Filled from one of three string resources on each failure path. showEmptyView compares it
     * with the same resources to choose which error layout to inflate.
     */
    String errorMessage;
    SearchView searchView;
    /**
     * Next page number to request. It is appended to the URL and advanced only after a non-empty
     * page, so a failed or empty request repeats the same number.
     */
    int page = 1;
    GridLayoutManager layoutManager;
    /**
     * Set once an empty page arrives. From then on the scroll listener stops asking for more
     * pages.
     */
    Boolean endReached = false;
    /**
     * False until the first scroll-triggered load and never reset afterwards. From then on,
     * updateAdapter only notifies the existing adapter.
     */
    Boolean reloading = false;
    Boolean loadingMore = false;

    /**
     * Requests the page held in page. Status "1" with rows appends them and advances page. Status
     * "1" with no rows marks the end. Any other status is treated as a server error. Without a
     * network, the no-connection message is shown and loadingMore is cleared, so a later scroll
     * can try again.
     */
    private void loadAlbums() {

        if (playerController.isNetworkAvailable()) {

            new AlbumsLoader(new AlbumsLoadListener() {

                @Override
                public void onStart() {

                    // The spinner replaces the grid only while nothing is loaded yet, so later
                    // pages load without hiding the rows already shown.
                    if (items.size() == 0) {

                        items.clear();
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);

                        progressBar.setVisibility(View.VISIBLE);

                    }

                }

                @Override
                public void onEnd(String status, ArrayList<EqualizerChangeEvent> objects) {

                    // When getActivity() returns null the whole result is dropped, so no view or
                    // field is touched here.
                    if (getActivity() != null) {

                        if (status.equals("1")) {

                            // An empty page ends paging. If rows are already loaded, showEmptyView
                            // leaves the grid visible; only an empty list gets the no-albums
                            // layout.
                            if (objects.size() == 0) {

                                errorMessage = getString(R.string.err_no_albums_found);
                                endReached = true;
                                showEmptyView();

                            } else {

                                // page advances before the rows are appended. After page 1
                                // succeeds, the next scroll or retry requests the URL ending in 2.
                                page++;
                                items.addAll(objects);
                                updateAdapter();

                            }

                        } else {

                            errorMessage = getString(R.string.err_server);
                            showEmptyView();

                        }

                        // Both outcomes hide the spinner and free the scroll listener for the next
                        // request.
                        progressBar.setVisibility(View.GONE);
                        loadingMore = false;

                    }

                }

            }).execute(PlaybackState.albumsUrl + page);

        } else {

            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyView();
            loadingMore = false;

        }

    }

    /**
     * Before any scroll-triggered load, a new adapter is built over items. Once reloading is set,
     * the existing adapter's notifyDataSetChanged() is called instead.
     */
    private void updateAdapter() {

        if (!reloading) {

            adapter = new AlbumAdapter(getActivity(), items, true);
            recyclerView.setAdapter(adapter);

            // Reached only after a non-empty page was appended, so this shows the grid and hides
            // the empty view.
            showEmptyView();

        } else {

            adapter.notifyDataSetChanged();

        }


    }

    /**
     * Chooses between the grid and the error frame by the size of items. When items is empty, the
     * frame is cleared and refilled with the layout matching errorMessage, and that layout's
     * message text and retry button are set here.
     */
    public void showEmptyView() {

        if (items.size() > 0) {

            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

        } else {

            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Cleared first so that repeated failures leave a single error layout in the frame.
            emptyView.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewEmpty = null;

            if (errorMessage.equals(getString(R.string.err_no_albums_found))) {

                viewEmpty = inflater.inflate(R.layout.layout_err_nodata, null);

            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {

                viewEmpty = inflater.inflate(R.layout.layout_err_internet, null);

            } else if (errorMessage.equals(getString(R.string.err_server))) {

                viewEmpty = inflater.inflate(R.layout.layout_err_server, null);

            }

            TextView emptyMessage = viewEmpty.findViewById(R.id.tv_empty_msg);
            emptyMessage.setText(errorMessage);

            viewEmpty.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    loadAlbums();

                }
            });

            emptyView.addView(viewEmpty);

        }

    }

    /**
     * Filters only once an adapter exists and while the search view is expanded. Submit returns
     * false, so SearchView's default submit handling still runs.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {

            if (adapter != null && !searchView.isIconified()) {

                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();

            }

            return true;

        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

    /**
     * Replaces any existing items with the search menu and attaches queryListener to the search
     * action view. This callback runs because onCreateView calls setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        menu.clear();
        menuInflater.inflate(R.menu.menu_search, menu);

        // The collapse flag lets the search item fold back to an icon, which is the state
        // isIconified() checks in queryListener.
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_albums, container, false);

        // When this listener's onClick runs, it starts SongByCatActivity with the album's id and
        // name taken from the adapter at that position, typed with the albums string.
        playerController = new PlayerController(getActivity(), new SongPlayListener() {

            @Override
            public void onClick(int position, String type) {

                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                intent.putExtra("type", getString(R.string.albums));
                intent.putExtra("id", adapter.getItem(position).getId());
                intent.putExtra("name", adapter.getItem(position).getName());
                startActivity(intent);

            }

        });

        // Created before loadAlbums runs, so onStart sees an empty list and shows the spinner.
        items = new ArrayList<>();
        progressBar = view.findViewById(R.id.pb_albums);
        emptyView = view.findViewById(R.id.fl_empty);
        recyclerView = view.findViewById(R.id.rv_albums);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // Footer rows take layoutManager.getSpanCount() spans; album cells take one of
                // the two columns.
                return adapter.isFooter(position) ? layoutManager.getSpanCount() : 1;
            }

        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                playerController.openItem(position, "");

            }
        }));

        // The page argument of onLoadMore is not used; loadAlbums reads the field page instead.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                if (!endReached) {

                    // Only one page request is in flight at a time. loadingMore is cleared in
                    // onEnd, or at once when there is no network.
                    if (!loadingMore) {

                        loadingMore = true;

                        // A zero-delay post runs the load on a later main-thread pass instead of
                        // inside the scroll callback.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                reloading = true;
                                loadAlbums();

                            }

                        }, 0);

                    }

                }

            }

        });

        // First request is for page 1 with reloading false, so its result creates the adapter.
        loadAlbums();

        setHasOptionsMenu(true);

        return view;

    }

}
