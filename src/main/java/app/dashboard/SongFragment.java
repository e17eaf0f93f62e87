/*
 * Shows every song on the device in a vertical list, backed by the shared PlaybackState.allSongs
 * list, which LoadSongsTask fills through PlayerController only when it is empty. When a song is
 * tapped, the listener given to PlayerController makes the whole song list the play queue, sets
 * the start position and sends a play action to PlayerService. Between onStart and onStop the
 * fragment is registered on the event bus, and an EqualizerChangeEvent redraws the rows. The
 * search field filters the adapter.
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
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.PlayerService;
import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.adapter.SongAdapter;
import app.interfaces.ItemClickListener;
import app.interfaces.SongPlayListener;
import app.item.EqualizerChangeEvent;
import app.utils.EventBusHelper;
import app.utils.PlaybackState;
import app.utils.PlayerController;

public class SongFragment extends Fragment {
    RecyclerView songList;
    SongAdapter songAdapter;
    PlayerController playerController;

    CircularProgressBar progressBar;
    FrameLayout emptyView;
    SearchView searchView;
    /**
     * Filled in onCreateView before the load starts, so the empty view never shows the initial "".
     */
    String emptyMessage="";

    public static SongFragment newInstance(int pos) {
        return new SongFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering only while started means events arrive while the page is visible, and a
        // sticky event posted while it was stopped is delivered at the next registration.
        EventBusHelper.getInstance().register(this);
    }

    @Override
    public void onStop() {
        EventBusHelper.getInstance().unregister(this);
        super.onStop();
    }


    /**
     * A new adapter is created on each call, and onPostExecute calls this once per load.
     */
    private void setupAdapter() {
        songAdapter = new SongAdapter(getActivity(), PlaybackState.allSongs, new ItemClickListener() {
            @Override
            public void onDataChanged() {

            }

            @Override
            public void onItemClick(int pos) {
                playerController.openItem(pos, "");
            }
        }, "");
        songList.setAdapter(songAdapter);
        updateEmptyView();
    }

    public void updateEmptyView() {
        if (PlaybackState.allSongs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();

            View child = ((LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_err_nodata, null);
            TextView emptyText = child.findViewById(R.id.tv_empty_msg);
            emptyText.setText(emptyMessage);

            child.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(child);
        }
    }

    /**
     * Runs on the main thread, so touching the adapter is allowed. Removing the sticky event after
     * handling keeps it from being delivered again at the next onStart.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(EqualizerChangeEvent event) {
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
        EventBusHelper.getInstance().removeStickyEvent(event);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String newText) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Filtering runs only while the search field is expanded and the adapter exists.
            if (songAdapter != null && !searchView.isIconified()) {
                songAdapter.getFilter().filter(newText);
                songAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        playerController = new PlayerController(getActivity(), new SongPlayListener() {
            @Override
            public void onClick(int pos, String type) {
                PlaybackState.isOnline=false;
                // The queue becomes a copy of the full song list, so pos is read as an index into
                // PlaybackState.allSongs. For example, pos 3 starts the fourth song of that list,
                // and the rest of the list stays queued.
                PlaybackState.playQueue.clear();
                PlaybackState.playQueue.addAll(PlaybackState.allSongs);
                PlaybackState.playPosition = pos;
                // Starting the service with the "action.ACTION_PLAY" action hands playback of the
                // queue set above to PlayerService.
                Intent service=new Intent(getActivity(), PlayerService.class);
                service.setAction("action.ACTION_PLAY");
                getActivity().startService(service);
            }
        });
        // Set before the task starts, so any empty view shown later has the real message.
        emptyMessage=getString(R.string.err_no_songs_found);
        progressBar = rootView.findViewById(R.id.pb_song_by_cat);
        emptyView = rootView.findViewById(R.id.fl_empty);
        songList = rootView.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(mLayoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        // The task runs on every view creation, and doInBackground skips the load when songs are
        // already in the shared list.
        new LoadSongsTask().execute();
        setHasOptionsMenu(true);
        return rootView;
    }
    class LoadSongsTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {

            emptyView.setVisibility(View.GONE);
            songList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // When getActivity() returns null, no adapter is set and the progress bar stays
            // visible.
            if (getActivity() != null) {
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // Calls loadAllSongs only when the shared list is empty, so a recreated view reuses
            // the songs already loaded.
            if(PlaybackState.allSongs.size()==0)
                playerController.loadAllSongs();
            return null;
        }
    }
}
