/*
 * Shows a three-column grid of categories loaded page by page from PlaybackState.categoriesUrl
 * plus the page number, with the search box filtering the adapter. Each scroll-triggered load
 * appends a null item that the adapter shows as a loading footer. loadCategories removes that last
 * item whenever reloading is set, before it handles the new page or the error. onEnd appends
 * non-empty pages and advances page, while an empty page sets endReached and hides the footer.
 * showEmptyView chooses among three error layouts by errorMessage, and its retry button calls
 * loadCategories again.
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

import app.adapter.CategoryAdapter;
import app.task.CategoriesLoader;
import app.interfaces.CategoriesLoadListener;
import app.interfaces.SongPlayListener;
import app.item.Category;
import app.utils.EndlessScrollListener;
import app.utils.PlaybackState;
import app.utils.PlayerController;
import app.utils.RecyclerItemClickListener;

public class CategoriesFragment extends Fragment {

    CategoryAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Loaded categories, plus one trailing null while a scroll-triggered page is pending. size()
     * counts that null too.
     */
    ArrayList<Category> items;
    CircularProgressBar progressBar;
    FrameLayout emptyView;
    PlayerController playerController;
    /**
     * Set to one of three string resources before showEmptyView runs on a failure path.
     * showEmptyView matches it against the same resources to pick a layout.
     */
    String errorMessage;
    SearchView searchView;
    /**
     * Set when a scroll load starts and cleared at the end of onEnd or on the no-network path, so
     * at most one null placeholder is added at a time.
     */
    Boolean loadingMore = false;
    /**
     * Page to request next. It starts at 1 and advances only after a non-empty page, so errors and
     * empty pages repeat the same number.
     */
    int page = 1;
    /**
     * Set by the first empty page. Later scrolls then hide the footer instead of sending a
     * request.
     */
    Boolean endReached = false;
    GridLayoutManager layoutManager;
    /**
     * Stays true after the first scroll load. It decides both whether updateAdapter rebuilds the
     * adapter and whether loadCategories removes the trailing item.
     */
    Boolean reloading = false;

    /**
     * Requests the page held in page. The network check, the status "1" test and the size check
     * lead to one of four outcomes: no connection, server error, end of data, or a new page
     * appended through updateAdapter.
     */
    private void loadCategories() {

        if (playerController.isNetworkAvailable()) {

            new CategoriesLoader(new CategoriesLoadListener() {

                @Override
                public void onStart() {

                    // The spinner covers only an empty list. A first load shows it, while scroll
                    // loads keep the rows and the footer visible.
                    if (items.size() == 0) {

                        items.clear();
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);

                        progressBar.setVisibility(View.VISIBLE);

                    }

                }

                @Override
                public void onEnd(String status, ArrayList<Category> objects) {

                    if (getActivity() != null) {

                        // A scroll-triggered load left the null placeholder as the last item.
                        // It is removed before the new page is appended, and
                        // adapter.notifyItemRemoved gets the size after removal, e.g. 30 when 31
                        // rows included the placeholder.
                        if (reloading) {

                            // drop the loading placeholder added on scroll
                            items.remove(items.size() - 1);
                            adapter.notifyItemRemoved(items.size());

                        }

                        if (status.equals("1")) {

                            if (objects.size() == 0) {

                                errorMessage = getString(R.string.err_no_cat_found);
                                endReached = true;

                                // If hideFooter throws, the stack trace is printed and the empty
                                // view and spinner are still updated below.
                                try {

                                    adapter.hideFooter();

                                } catch (Exception ex) {

                                    ex.printStackTrace();

                                }

                                // With rows already loaded, this leaves the grid visible; only a
                                // fully empty list shows the no-categories layout.
                                showEmptyView();

                            } else {

                                // page advances before the rows are appended. After page 1
                                // succeeds, the next request ends in 2.
                                page++;
                                items.addAll(objects);
                                updateAdapter();

                            }

                        } else {

                            errorMessage = getString(R.string.err_server);
                            showEmptyView();

                        }

                        // Every outcome of a started request hides the spinner and lets the scroll
                        // listener add a new placeholder.
                        progressBar.setVisibility(View.GONE);
                        loadingMore = false;

                    }

                }

            }).execute(PlaybackState.categoriesUrl + page);

        } else {

            // A scroll load drops its placeholder here too, so the next scroll can ask again.
            if (reloading) {

                items.remove(items.size() - 1);
                adapter.notifyItemRemoved(items.size());

            }

            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyView();
            loadingMore = false;

        }

    }

    /**
     * The first load creates the adapter. Scroll-triggered loads call notifyDataSetChanged() on
     * the existing one instead.
     */
    private void updateAdapter() {

        if (!reloading) {

            adapter = new CategoryAdapter(getActivity(), items);
            recyclerView.setAdapter(adapter);

            // Reached only after a non-empty page was appended, so this shows the grid and hides
            // the empty view.
            showEmptyView();

        } else {

            adapter.notifyDataSetChanged();

        }

    }

    /**
     * Shows the grid when items has any entry. Otherwise it clears the frame, inflates the error
     * layout that matches errorMessage, sets its message and wires its retry button to
     * loadCategories.
     */
    public void showEmptyView() {

        if (items.size() > 0) {

            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

        } else {

            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Removing old children first keeps a single error layout after repeated failures.
            emptyView.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewEmpty = null;

            if (errorMessage.equals(getString(R.string.err_no_cat_found))) {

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

                    loadCategories();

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
     * Swaps in the search menu and hooks queryListener to its action view. This runs because
     * setHasOptionsMenu(true) is called in onCreateView.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        menu.clear();
        menuInflater.inflate(R.menu.menu_search, menu);

        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_categories, container, false);

        // When this listener's onClick runs, it opens SongByCatActivity for the category at that
        // position, passing its id and name with the categories string as type.
        playerController = new PlayerController(getActivity(), new SongPlayListener() {

            @Override
            public void onClick(int position, String type) {

                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                intent.putExtra("type", getString(R.string.categories));
                intent.putExtra("id", adapter.getItem(position).getId());
                intent.putExtra("name", adapter.getItem(position).getName());
                startActivity(intent);

            }

        });

        // Created empty before the first load, so onStart shows the spinner.
        items = new ArrayList<>();
        progressBar = view.findViewById(R.id.pb_cat);
        emptyView = view.findViewById(R.id.fl_empty);
        recyclerView = view.findViewById(R.id.rv_cat);
        layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // Footer rows take layoutManager.getSpanCount() spans; category cells take one of
                // three columns.
                return adapter.isFooter(position) ? layoutManager.getSpanCount() : 1;
            }

        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The loading row opens nothing.
                if (!adapter.isFooter(position)) {
                    playerController.openItem(position, "");
                }

            }
        }));

        // The page argument is not used; loadCategories requests the field page.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                if (!endReached) {

                    if (!loadingMore) {

                        loadingMore = true;

                        // null item acts as the loading footer
                        items.add(null);
                        // adapter.notifyItemInserted receives the placeholder's index, e.g. 30
                        // when 30 categories are loaded.
                        adapter.notifyItemInserted(items.size() - 1);

                        // Runs the load on a later main-thread pass, after the placeholder
                        // insertion has been posted to the adapter.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                reloading = true;
                                loadCategories();

                            }

                        }, 0);

                    }

                } else {

                    // Once the end is reached, further scrolls only hide the footer.
                    adapter.hideFooter();

                }

            }

        });

        // First request, for page 1 with reloading false, so its result creates the adapter.
        loadCategories();

        setHasOptionsMenu(true);

        return view;

    }

}
