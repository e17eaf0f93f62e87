/*
 * Lists the recently played songs read from a PlaylistRepository, with a search box that filters
 * the list in place. onCreateView loads the songs in a background AsyncTask. Then, on the main
 * thread, it builds a FavoritesAdapter over the same list and calls updateEmptyState, which shows
 * either the list or a no-data layout without a retry button. Tapping a row calls
 * PlayerController.openItem; the listener given to that controller copies the list into the global
 * play queue and starts PlayerService. Equalizer events are received between onStart and onStop,
 * and they only refresh the rows.
 */
package app.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.PlayerService;
import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.R;

import app.adapter.FavoritesAdapter;
import app.interfaces.ItemClickListener;
import app.interfaces.SongPlayListener;
import app.item.EqualizerChangeEvent;
import app.item.Song;
import app.utils.EventBusHelper;
import app.utils.PlaybackState;
import app.utils.PlayerController;
import app.utils.PlaylistRepository;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecentSongsFragment extends Fragment {
    RecyclerView recentList;
    FrameLayout emptyContainer;
    PlaylistRepository recentSongsStore;
    SearchView searchView;
    ArrayList<Song> songs;
    FavoritesAdapter adapter;
    PlayerController playerController;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // Filters only while the search view is expanded. Before the adapter exists, while the
            // load is still running, typing has no effect.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
            // Returning true marks every text change as handled here.
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String newText) {
            // A submit adds nothing, since the list already follows each keystroke.
            return false;

        }
    };

    /**
     * Runs once, after the background load. It shows the list or a no-data layout, and the retry
     * button is hidden because this screen has no reload path.
     */
    public void updateEmptyState() {
        if (songs.size() > 0) {
            recentList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recentList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.layout_err_nodata, null);
            layout.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(layout);
        }
    }

    /**
     * Registers for EventBus events only while started. onStop unregisters, so the calls must stay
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
     * Sticky, so an event posted while the fragment was stopped arrives on register. Removing it
     * stops it from arriving again.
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
        // Clears other items so only the search item is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent_songs, container, false);
        // The menu is requested before the load, so the search box can appear while the list is
        // still empty. Typing then does nothing until the adapter exists.
        setHasOptionsMenu(true);
        recentSongsStore = new PlaylistRepository(getActivity());
        playerController = new PlayerController(getActivity(), new SongPlayListener() {
            @Override
            public void onClick(int position, String type) {
                // Marks playback as online, refills the queue with the recent list and starts at
                // the tapped position.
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
        recentList = view.findViewById(R.id.rv_recent);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recentList.setLayoutManager(layoutManager);
        recentList.setItemAnimator(new DefaultItemAnimator());
        recentList.setHasFixedSize(true);
        // Nested scrolling is off, so this list does not pass its scrolling to an enclosing
        // scrolling parent.
        recentList.setNestedScrollingEnabled(false);

        // Reads the recent songs off the main thread. AsyncTask runs onPostExecute on the main
        // thread after doInBackground, so the adapter is built over the filled list.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... strings) {
                songs.addAll(recentSongsStore.getRecentSongs(true));
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // When getActivity() returns null the loaded songs are kept but no adapter is
                // built, so adapter stays null.
                if (getActivity() != null) {
                    adapter = new FavoritesAdapter(getActivity(), songs, new ItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            playerController.openItem(position, "");
                        }

                        @Override
                        public void onDataChanged() {

                        }
                    }, "online");
                    recentList.setAdapter(adapter);
                    updateEmptyState();
                }
                super.onPostExecute(result);
            }
        }.execute();

        // The view is returned at once. The list or the empty layout appears when the task
        // finishes.
        return view;
    }
}
