/*
 * Shows the favorites held by PlaylistRepository as a searchable list. Unlike the device list, it
 * reads the favorites synchronously in onCreateView, builds FavoritesAdapter once, and chooses the
 * list or the empty view there and then. Item taps go through PlayerController.openItem. The
 * callback replaces the shared play queue with the favorites, sets the position, marks playback as
 * online and starts PlayerService with the play action. Event bus registration runs from onStart
 * to onStop so that equalizer changes redraw the rows.
 */
package app.dashboard;

import android.content.Context;
import android.content.Intent;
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

import app.adapter.FavoritesAdapter;
import app.interfaces.ItemClickListener;
import app.interfaces.SongPlayListener;
import app.item.EqualizerChangeEvent;
import app.item.Song;
import app.utils.EventBusHelper;
import app.utils.PlayerController;
import app.utils.PlaylistRepository;

import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.PlayerService;
import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static app.utils.PlaybackState.isOnline;
import static app.utils.PlaybackState.playPosition;
import static app.utils.PlaybackState.playQueue;

public class FavoritesFragment extends Fragment {
    PlaylistRepository favoritesStore;
    PlayerController playerController;
    /**
     * Filled once in onCreateView. The adapter and the play queue both take their items from this
     * list.
     */
    ArrayList<Song> favorites;
    SearchView searchView;
    FavoritesAdapter favAdapter;
    RecyclerView songList;
    CircularProgressBar progressBar;
    FrameLayout emptyView;
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // favAdapter is created in onCreateView, so filtering works as soon as the search view
            // is expanded.
            if (null != favAdapter && !searchView.isIconified()) {
                favAdapter.getFilter().filter(query);
                favAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
        menuInflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        androidx.core.view.MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        // Calls the superclass after setting up the search view. The device list fragment does not
        // make this call.
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(
            LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.activity_song_by_cat, viewGroup, false);

        favoritesStore = new PlaylistRepository(getActivity());

        playerController = new PlayerController(getActivity(), new SongPlayListener() {
            @Override
            public void onClick(int position, String type) {
                // Favorites count as online playback, unlike local device songs.
                isOnline = true;
                playQueue.clear();
                // Index position of this list becomes the current queue entry.
                playQueue.addAll(favorites);
                playPosition = position;
                Intent playService = new Intent(getActivity(),
                        PlayerService.class);
                playService.setAction("action.ACTION_PLAY");
                getActivity().startService(playService);
            }
        });

        favorites = new ArrayList<>();
        // Copies the stored favorites into a new list, so filtering and the queue work on this
        // copy's order.
        favorites.addAll(favoritesStore.getFavorites());

        //get views
        emptyView = rootView.findViewById(R.id.fl_empty);
        progressBar = rootView.findViewById(R.id.pb_song_by_cat);
        // No asynchronous load happens here, so the progress bar is hidden straight away.
        progressBar.setVisibility(View.GONE);
        songList = rootView.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(linearLayoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        // Disables nested scrolling so the list does not take part in a parent's nested scrolling.
        songList.setNestedScrollingEnabled(false);

        //set adapter
        favAdapter = new FavoritesAdapter(getActivity(), favorites, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                playerController.openItem(position, "");
            }

            @Override
            public void onDataChanged() {
            }
        }, "fav");
        songList.setAdapter(favAdapter);

        //update views
        if (favorites.size() > 0) {
            emptyView.setVisibility(View.GONE);
            songList.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            songList.setVisibility(View.GONE);
            // The empty layout is added without setting tv_empty_msg, so it shows the layout's own
            // text.
            emptyView.removeAllViews();
            View emptyLayout = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_err_nodata, null);
            View btn_empty_try = emptyLayout.findViewById(R.id.btn_empty_try);
            // There is nothing to retry for stored favorites, so the button is hidden.
            btn_empty_try.setVisibility(View.GONE);
            emptyView.addView(emptyLayout);
        }

        setHasOptionsMenu(true);
        return rootView;
    }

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

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(EqualizerChangeEvent equalizerChangeEvent) {
        // No null check. onCreateView runs before onStart registers the fragment, so favAdapter is
        // set whenever this is delivered.
        favAdapter.notifyDataSetChanged();
        EventBusHelper.getInstance().removeStickyEvent(equalizerChangeEvent);

    }
}
