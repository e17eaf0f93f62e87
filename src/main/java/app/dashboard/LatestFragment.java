/*
 * Pages a song list from a server. Each loadSongs call, when the network is up, runs
 * RemoteSongsTask on PlaybackState.baseUrl followed by the page number. A successful, non-empty
 * result is appended to songs and advances the page. The first result creates the
 * FavoritesAdapter, and pages that EndlessScrollListener asks for later only notify it. The fields
 * loading, noMoreData and appending are shared by the scroll listener and the load callback: they
 * allow one request at a time, stop paging after an empty page and decide whether to create the
 * adapter or notify it. Choosing a song copies songs into PlaybackState.playQueue and starts
 * PlayerService.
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.PlayerService;
import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.R;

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

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LatestFragment extends Fragment {


    RecyclerView songList;
    FavoritesAdapter songAdapter;
    ArrayList<Song> songs;
    CircularProgressBar progressBar;
    /**
     * The next page to request, appended to baseUrl. Starts at 1 and rises only after a successful
     * page that holds songs.
     */
    int page = 1;
    /**
     * Set once a successful response holds no songs. The scroll listener then requests no more
     * pages.
     */
    Boolean noMoreData = false;

    SearchView searchView;

    /**
     * Chooses the error layout in showEmptyState by string equality with the three error strings.
     */
    String errorMessage;

    FrameLayout emptyContainer;
    /**
     * False for the first load, which builds the adapter. It is set true for good by the first
     * scroll-triggered load.
     */
    Boolean appending = false;

    PlayerController playerController;
    /**
     * Set by the scroll listener before it posts a load and cleared when the load ends, so only
     * one page is requested at a time.
     */
    Boolean loading = false;

    private void loadSongs() {

      // When offline, no request is made, and loading is reset so a later scroll can try again.
      if (playerController.isNetworkAvailable()) {
        new RemoteSongsTask(new SongsLoadListener() {
          @Override
          public void onLoadStart() {
            // The spinner replaces the list only when nothing has been loaded yet. Later pages
            // load while the current rows stay on screen.
            if (songs.size() == 0) {
              songs.clear();
              emptyContainer.setVisibility(View.GONE);
              songList.setVisibility(View.GONE);
              progressBar.setVisibility(View.VISIBLE);
            }
          }


          @Override
          public void onLoadFinished(String status, ArrayList<Song> newSongs) {

            // All view updates in the callback are skipped when getActivity() is null.
            if (getActivity() != null) {

              // Status "1" counts as success; any other value shows the server error.
              if (status.equals("1")) {

                // An empty page ends paging. If earlier pages loaded, showEmptyState keeps the
                // list; otherwise it shows the no-songs layout.
                if (newSongs.size() == 0) {
                  errorMessage = getString(R.string.err_no_songs_found);
                  noMoreData = true;
                  showEmptyState();
                } else {

                  // Example: page 1 returns 20 songs, so page becomes 2 and songs holds 20 rows;
                  // the next scroll requests baseUrl followed by 2.
                  page++;
                songs.addAll(newSongs);
                  showSongs();
                }

              } else {
                errorMessage = getString(R.string.err_server);
                showEmptyState();
              }

              // The spinner is hidden and loading cleared on both the success branch and the error
              // branch.
              progressBar.setVisibility(View.GONE);
              loading = false;

            }
          }
        }).execute(PlaybackState.baseUrl + page);
      }else {
        errorMessage = getString(R.string.err_internet_not_conn);
        showEmptyState();
        loading = false;
      }


    }

    /**
     * The adapter is built only while appending is false, which is the initial load. appending
     * turns true only when the scroll listener triggers a load. Later batches are appended to the
     * same songs list, so they need only songAdapter.notifyDataSetChanged().
     */
    private void showSongs() {

      if (!appending) {
        songAdapter = new FavoritesAdapter(getActivity(), songs, new ItemClickListener() {
          @Override
          public void onItemClick(int position) {
            playerController.openItem(position, "");
          }

          @Override
          public void onDataChanged() {

          }

        }, "online");
        songList.setAdapter(songAdapter);
        showEmptyState();

      } else {
        songAdapter.notifyDataSetChanged();
      }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so events are delivered only while the
        // fragment is started.
        EventBusHelper.getInstance().register(this);
    }

    @Override
    public void onStop() {
        EventBusHelper.getInstance().unregister(this);
        super.onStop();
    }



    public void showEmptyState(){

      if (songs.size() > 0) {
        songList.setVisibility(View.VISIBLE);
        emptyContainer.setVisibility(View.GONE);
      } else {
        songList.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.VISIBLE);
        emptyContainer.removeAllViews();

        // The layout follows the message. For example, with no network errorMessage holds
        // err_internet_not_conn, so layout_err_internet is inflated, and its text view is then set
        // to that message.
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view  = null;
        if (errorMessage.equals(getString(R.string.err_no_songs_found))){
          view =  layoutInflater.inflate(R.layout.layout_err_nodata,null);
        } else if(errorMessage.equals(getString(R.string.err_internet_not_conn))) {
          view =  layoutInflater.inflate(R.layout.layout_err_internet,null);
        }else if (errorMessage.equals(getString(R.string.err_server))){
          view =  layoutInflater.inflate(R.layout.layout_err_server,null);
        }

        TextView textView = view.findViewById(R.id.tv_empty_msg);
        textView.setText(errorMessage);

        emptyContainer.addView(view);
      }
    }

    /**
     * Sticky, so an event posted while the fragment was stopped is delivered when it registers
     * again. Rows are redrawn on the main thread.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(EqualizerChangeEvent event){

        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }

        // Removing the sticky event keeps it from being delivered again on the next onStart.
        EventBusHelper.getInstance().removeStickyEvent(event);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        menu.clear();
        inflater.inflate(R.menu.menu_search,menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        androidx.core.view.MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }


    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {

            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {

            // Filters only while the search field is expanded.
            if(songAdapter != null && !searchView.isIconified() ){
                songAdapter.getFilter().filter(s);
                songAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_latest, container, false);
        setHasOptionsMenu(true);

        playerController = new PlayerController(getActivity(), new SongPlayListener() {
            @Override
            public void onClick(int position,String type) {

                // The whole loaded list becomes the play queue, and position indexes into it.
                // Example: tapping row 3 after two pages of 20 sets playPosition to 3 in a queue
                // of 40.
                PlaybackState.isOnline = true;
                PlaybackState.playQueue.clear();

                PlaybackState.playQueue.addAll(songs);
                PlaybackState.playPosition = position;
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);

            }
        });

        // Created before the first loadSongs, whose callbacks read and append to it.
        songs = new ArrayList<>();
        progressBar = rootView.findViewById(R.id.pb_latest);
        songList = rootView.findViewById(R.id.rv_latest);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(layoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        // Nested scrolling is turned off for this list.
        songList.setNestedScrollingEnabled(false);
        emptyContainer = rootView.findViewById(R.id.fl_empty);

        // Fires when the last rows come into view. loading is set before the load is posted, so
        // further scroll events queue no duplicate request while one is in flight.
        songList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                // No request while one is running or after an empty page.
                if (!noMoreData && !loading) {

                  loading = true;
                  // With a zero delay, the load runs on this thread's looper after the current
                  // scroll callback returns.
                  new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                      // From here on, every result only notifies the existing adapter.
                      appending = true;
                      loadSongs();
                    }
                  }, 0);
                }

            }
        });


        // Loads page 1. appending is still false here, so this result creates the adapter.
        loadSongs();


        return rootView;
    }


}
