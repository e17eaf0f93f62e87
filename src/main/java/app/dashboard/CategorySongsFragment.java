/*
 * Shows one category's songs, fetched page by page from PlaybackState.songsUrl, in a RecyclerView
 * that asks for more pages as it scrolls. loadPage starts a RemoteSongsTask. Its callbacks either
 * append the returned songs and call showResults, or set emptyMessage and call showEmptyState,
 * which shows an error layout with a retry button that runs loadPage again. The scroll listener
 * and these callbacks share the fields page, loading, appending and reachedEnd: onLoadMore sets
 * loading and appending, and each finished load clears loading. Submitting a search hides this
 * screen and pushes a SearchResultsFragment onto the back stack.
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

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.PlayerService;
import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import app.adapter.FavoritesAdapter;
import app.task.RemoteSongsTask;
import app.interfaces.ItemClickListener;
import app.interfaces.SongPlayListener;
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

public class CategorySongsFragment extends Fragment {
    RecyclerView resultsList;
    CircularProgressBar progressBar;
    ArrayList<Song> songs;
    SearchView searchView;
    /**
     * Number of the next page to request. It starts at 1 and goes up by one only after a load that
     * returns songs, so the URLs end in 1, then 2, and so on.
     */
    int page = 1;
    /**
     * reachedEnd stops scroll loads once a page comes back empty. loading blocks a second scroll
     * load while one is pending. appending marks that results go onto a list already on screen, so
     * the adapter is notified instead of rebuilt.
     */
    Boolean reachedEnd = false, appending = false, loading = false;
    FavoritesAdapter adapter;
    PlayerController playerController;
    FrameLayout emptyContainer;
    /**
     * Holds one of the three error strings. showEmptyState picks its layout by comparing against
     * them, so this must be set before showEmptyState runs with an empty list.
     */
    String emptyMessage;
    /**
     * Typing in the box does nothing on this screen. onQueryTextChange returns true, so the text
     * change counts as handled, and only a submit opens the search screen.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String newText) {
            // Stores the encoded query globally. The new SearchResultsFragment reads it for its
            // title and its request URL.
            PlaybackState.searchText=Uri.encode(newText);
            SearchResultsFragment fragment = new SearchResultsFragment();
            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            // Hides the fragment whose index in the manager's list equals the back-stack entry
            // count. With no entries that is the first fragment; with one entry it is the second.
            transaction.hide(getParentFragmentManager().getFragments().get(getParentFragmentManager().getBackStackEntryCount()));
            transaction.add(R.id.fragment, fragment,
                    getString(R.string.search));
            // Putting the transaction on the back stack lets Back remove the search screen and
            // show the hidden fragment again.
            transaction.addToBackStack(getString(R.string.search));
            transaction.commit();
            // Returning false also lets the SearchView run its own default handling of the submit.
            return false;
        }
    };


    /**
     * Requests page number page from PlaybackState.songsUrl; for page 3 the URL is songsUrl + "3".
     * Without a network it shows the no-internet state and starts no request. It is called when
     * the view is created, by the retry button and by the scroll listener.
     */
    private void loadPage() {
        if (playerController.isNetworkAvailable()) {
            new RemoteSongsTask(new SongsLoadListener() {
                @Override
                public void onLoadStart() {
                    // drop the loading placeholder row added on scroll
                    if (appending) {
                        songs.remove(songs.size() - 1);
                        adapter.notifyItemRemoved(songs.size());
                    }
                    // Only a load with nothing on screen swaps the list for the spinner. On a
                    // scroll load, songs still holds the earlier rows after the placeholder is
                    // removed, so those rows stay visible.
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyContainer.setVisibility(View.GONE);
                        resultsList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadFinished(String resultCode, ArrayList<Song> songList) {
                    // The task can finish after the fragment has left its activity. In that case
                    // nothing in the view is touched.
                    if (getActivity() != null) {
                        // Any result code other than "1" counts as a server error, and the songs
                        // already shown are kept.
                        if (!resultCode.equals("1")) {
                            emptyMessage = getString(R.string.err_server);
                            showEmptyState();
                        } else {
                            if (songList.size() == 0) {
                                emptyMessage = getString(R.string.err_no_songs_found);
                                // An empty page ends paging. If rows are already shown,
                                // showEmptyState just keeps the list visible, and reachedEnd stops
                                // onLoadMore from asking again.
                                reachedEnd = true;
                                showEmptyState();
                            } else {
                                // Example: page 2 returns 20 songs, so page becomes 3 and the next
                                // scroll requests songsUrl + "3".
                                page++;
                                songs.addAll(songList);
                                showResults();
                            }
                        }
                        // Every branch hides the spinner and clears loading, so the next scroll
                        // can start a load.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }).execute(PlaybackState.songsUrl + page);
        } else {
            // A scroll load drops its placeholder row here too, so the next scroll can ask again.
            if (appending) {
                songs.remove(songs.size() - 1);
                adapter.notifyItemRemoved(songs.size());
            }
            emptyMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            loading = false;
        }

    }

    /**
     * On the first results, builds the adapter over the songs list itself, so later addAll calls
     * change the adapter's data directly. For an append, a full refresh is enough.
     */
    private void showResults() {

        if (!appending) {
            adapter = new FavoritesAdapter(getActivity(), songs, new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Clicks go through playerController.openItem instead of writing
                    // PlaybackState directly.
                    playerController.openItem(position,"");
                }

                @Override
                public void onDataChanged() {

                }
            }, "online");
            resultsList.setAdapter(adapter);
            // songs is not empty at this point, so this switches the screen from the spinner or
            // error layout to the list.
            showEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Registers for EventBus events only while the fragment is started. onStop unregisters, so the
     * two calls must stay paired.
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
     * Shows the list when songs has rows. Otherwise it rebuilds the empty container from scratch,
     * removing any earlier error view so only one is ever shown.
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
            // The layout is chosen by matching the text, so emptyMessage must equal one of these
            // three strings.
            if (emptyMessage.equals(getString(R.string.err_no_songs_found))) {
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (emptyMessage.equals(getString(R.string.err_internet_not_conn))) {
                view = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (emptyMessage.equals(getString(R.string.err_server))) {
                view = inflater.inflate(R.layout.layout_err_server, null);
            }
            ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
            // Retry runs loadPage again with the same page. Because page advances only on success,
            // the failed page is requested again rather than skipped.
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
     * The event is sticky, so one posted while the fragment was stopped is delivered when onStart
     * registers. Removing it afterwards stops it from being delivered again.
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
        // Clears items the host or other fragments added, so only the search item shows.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // The SearchView exists only after the menu is inflated, so its listener is attached here.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                          Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        // The listener given to PlayerController replaces the global play queue with this
        // fragment's songs, sets the start position and asks PlayerService to play.
        playerController = new PlayerController(getActivity(), new SongPlayListener() {
            @Override
            public void onClick(int position, String type) {
                PlaybackState.isOnline = true;
                PlaybackState.playQueue.clear();
                PlaybackState.playQueue.addAll(songs);
                PlaybackState.playPosition = position;
                Intent webPlayerIntent = new Intent(getActivity(), PlayerService.class);
                webPlayerIntent.setAction("action.ACTION_PLAY");
                getActivity().startService(webPlayerIntent);
            }
        });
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

                // Skips the load if the last page was empty or a load is pending. loading is set
                // at once, so repeated scroll callbacks are ignored.
                if (!reachedEnd && !loading) {
                    loading = true;
                    // placeholder row shown while the next page loads
                    songs.add(null);
                    adapter.notifyItemInserted(songs.size() - 1);
                    // Posting with zero delay runs the load after the current scroll callback and
                    // the placeholder insert have returned.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Marks the load as an append, so onLoadStart drops the placeholder
                            // and showResults notifies the existing adapter.
                            appending = true;
                            loadPage();
                        }
                    }, 0);
                }
            }
        });
        // The first page starts loading as the view is created. setHasOptionsMenu then has the
        // host build the menu through onCreateOptionsMenu.
        loadPage();
        setHasOptionsMenu(true);
        return view;
    }
}
