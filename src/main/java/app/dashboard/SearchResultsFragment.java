/*
 * Runs a remote song search for the query in PlaybackState.searchText and shows the results with
 * endless scrolling. A submit in this screen's SearchView resets paging, clears the list and calls
 * loadPage. loadPage starts a RemoteSongsTask for searchUrl + query + "&page=" + page, and its
 * callback appends results through showResults or sets emptyMessage and calls showEmptyState. Each
 * reply is checked against the query captured when its request started, so only the current
 * query's pages reach the list. Tapping a result writes the play queue and position into
 * PlaybackState and starts PlayerService.
 */
package app.dashboard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.MainActivity;
import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.PlayerService;
import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import app.adapter.FavoritesAdapter;
import app.task.RemoteSongsTask;
import app.interfaces.ItemClickListener;
import app.interfaces.SongsLoadListener;
import app.item.EqualizerChangeEvent;
import app.item.Song;
import app.utils.EndlessScrollListener;
import app.utils.EventBusHelper;
import app.utils.PlaybackState;
import app.utils.PlayerController;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchResultsFragment extends Fragment {
    RecyclerView resultsList;
    CircularProgressBar progressBar;
    ArrayList<Song> songs;
    SearchView searchView;
    /**
     * Next page of the current query. A new submit resets it to 1, and each load that returns
     * songs raises it by one.
     */
    int page = 1;
    /**
     * reachedEnd stops scroll loads after an empty page. loading blocks overlapping scroll loads.
     * appending makes showResults notify the existing adapter instead of building a new one.
     */
    Boolean reachedEnd = false, appending = false, loading = false;
    FavoritesAdapter adapter;
    PlayerController playerController;
    FrameLayout emptyContainer;
    /**
     * Must hold one of the three error strings, because showEmptyState chooses its layout by
     * matching it.
     */
    String emptyMessage;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // Typing alone never searches. Returning false leaves text changes to the SearchView's
            // own handling.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String newText) {
            // Without a network only a toast is shown. The current results, page and query stay as
            // they were.
            if (playerController.isNetworkAvailable()) {
                // Resets paging for the new query. page is 1; appending is false, so showResults
                // builds a fresh adapter; reachedEnd is cleared, so scrolling can load again.
                page = 1;
                appending = false;
                reachedEnd = false;
                // The text is URL-encoded, so "kids songs" becomes "kids%20songs" and "&"
                // becomes "%26".
                PlaybackState.searchText=Uri.encode(newText);
                songs.clear();
                // The adapter is null until a first set of results has arrived. Notifying it
                // removes the old rows from the screen before the new load starts.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loadPage();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            // Returning true tells the SearchView to take no default action on this submit.
            return true;
        }
    };


    /**
     * Starts the request for the current query and page, or shows the no-internet layout when
     * offline. It is called on view creation, on submit, by the retry button and by the scroll
     * listener.
     */
    private void loadPage() {
        if (playerController.isNetworkAvailable()) {
            // A reply to an earlier query, which a new query overtook, is dropped.
            final String query = PlaybackState.searchText;
            new RemoteSongsTask(new SongsLoadListener() {
                @Override
                public void onLoadStart() {
                    // The spinner replaces the list only when nothing is shown, as on a new query
                    // or the first load. A scroll load keeps the rows visible.
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyContainer.setVisibility(View.GONE);
                        resultsList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadFinished(String resultCode, ArrayList<Song> songList) {
                    // Example: a request for "cats" finishes after "dogs" was submitted.
                    // searchText is now "dogs", so the reply is ignored and the list is left
                    // untouched.
                    if (getActivity() != null && query.equals(PlaybackState.searchText)) {
                        // Any result code other than "1" counts as a server error. The rows
                        // already shown stay.
                        if (!resultCode.equals("1")) {
                            emptyMessage = getString(R.string.err_server);
                            showEmptyState();
                        } else {
                            // An empty page sets reachedEnd. If earlier pages are shown,
                            // showEmptyState keeps them visible instead of showing the no-data
                            // layout.
                            if (songList.size() == 0) {
                                emptyMessage = getString(R.string.err_no_songs_found);
                                reachedEnd = true;
                                showEmptyState();
                            } else {
                                // Example: the first page for "kids%20songs" returns songs, so
                                // page becomes 2 and the next scroll requests searchUrl +
                                // "kids%20songs&page=2".
                                page++;
                                songs.addAll(songList);
                                showResults();
                            }
                        }
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }).execute(PlaybackState.searchUrl + PlaybackState.searchText + "&page=" + page);
        } else {
            // Offline, no request is made, and loading is cleared so a later scroll can try again.
            emptyMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            loading = false;
        }

    }

    /**
     * For a new query, builds the adapter over the songs list itself and attaches it. For a scroll
     * load, refreshes the adapter already in place.
     */
    private void showResults() {

        if (!appending) {
            adapter = new FavoritesAdapter(getActivity(), songs, new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Here a tap writes PlaybackState directly. The queue is refilled with the
                    // current results, playback is set to start at the tapped position, and
                    // PlayerService receives "action.ACTION_PLAY".
                    PlaybackState.isOnline = true;
                    PlaybackState.playQueue.clear();
                    PlaybackState.playQueue.addAll(songs);
                    PlaybackState.playPosition = position;
                    Intent webPlayerIntent = new Intent(getActivity(), PlayerService.class);
                    webPlayerIntent.setAction("action.ACTION_PLAY");
                    getActivity().startService(webPlayerIntent);
                }

                @Override
                public void onDataChanged() {

                }
            }, "online");
            resultsList.setAdapter(adapter);
            // songs is not empty here, so this shows the list and hides the spinner's empty
            // container.
            showEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Registers for EventBus events only while started. onStop unregisters, so the two must stay
     * paired.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBusHelper.getInstance().register(this);
    }

    @Override
    public void onStop() {
        EventBusHelper.getInstance().unregister(this);
        super.onStop();
    }

    /**
     * Shows the list when songs has rows. Otherwise it replaces the empty container's content with
     * one error layout chosen from emptyMessage.
     */
    public void showEmptyState() {
        if (songs.size() > 0) {
            resultsList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            resultsList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;
            // The three comparisons are the only way a layout is chosen, so emptyMessage must
            // match one of them.
            if (emptyMessage.equals(getString(R.string.err_no_songs_found))) {
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (emptyMessage.equals(getString(R.string.err_internet_not_conn))) {
                view = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (emptyMessage.equals(getString(R.string.err_server))) {
                view = inflater.inflate(R.layout.layout_err_server, null);
            }
            ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
            // Retry runs loadPage again for the same query and page, because page advances only on
            // success.
            view.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadPage();
                }
            });
            emptyContainer.addView(view);
        }
    }

    /**
     * Sticky, so an event posted while stopped is delivered on register. Removing it keeps it from
     * being delivered again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(EqualizerChangeEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        EventBusHelper.getInstance().removeStickyEvent(event);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears other items so only the search item shows, then hooks the submit handler onto the
        // new SearchView.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                          Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        // Built without a play listener. In this fragment it is used only for isNetworkAvailable.
        playerController = new PlayerController(getActivity());
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(PlaybackState.searchText);
        songs = new ArrayList<>();
        emptyContainer = view.findViewById(R.id.fl_empty);
        progressBar = view.findViewById(R.id.pb_song_by_cat);
        resultsList = view.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        resultsList.setLayoutManager(layoutManager);
        resultsList.setItemAnimator(new DefaultItemAnimator());
        resultsList.setHasFixedSize(true);
        resultsList.addOnScrollListener(new EndlessScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                // loading is set before the post, so further scroll callbacks are ignored until
                // onLoadFinished, or loadPage without a network, clears it. The page argument
                // shadows the field and is not used; the URL always takes the field.
                if (!reachedEnd && !loading) {
                    // Marks a load as pending before posting. Unlike the category screen, no
                    // placeholder row is inserted here.
                    loading = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            appending = true;
                            loadPage();
                        }
                    }, 0);
                }
            }
        });
        // The first load uses the searchText stored before this fragment was opened.
        loadPage();
        setHasOptionsMenu(true);
        return view;
    }
}
