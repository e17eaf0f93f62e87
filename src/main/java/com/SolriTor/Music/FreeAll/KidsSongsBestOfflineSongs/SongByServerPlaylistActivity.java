/*
 * Shows the songs of one server playlist, passed in the launching intent, as a paged list with a
 * collapsing header and a search filter. loadSongs fetches one page at a time through
 * RemoteSongsTask. The first page builds the adapter, and later pages are requested by the endless
 * scroll listener and appended to the same songs list. refreshView keeps the count text and the
 * choice between list and error panel in step with songs and errorMessage. Tapping a row copies
 * songs into the shared PlaybackState queue and starts PlayerService to play it.
 */
package com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FavoritesAdapter;
import app.task.RemoteSongsTask;
import app.interfaces.ItemClickListener;
import app.interfaces.SongPlayListener;
import app.interfaces.SongsLoadListener;
import app.item.EqualizerChangeEvent;
import app.item.PlaylistItem;
import app.item.Song;
import app.utils.EndlessScrollListener;
import app.utils.EventBusHelper;
import app.utils.PlaybackState;
import app.utils.PlayerController;

import com.google.android.material.appbar.AppBarLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongByServerPlaylistActivity extends BaseActivity {
    String playlistType = "";
    Toolbar toolbar;
    RecyclerView songList;
    ArrayList<Song> songs;
    FavoritesAdapter songAdapter;
    String errorMessage;
    /**
     * Next page to request. It starts at 1 and rises by one after each non-empty page, so after
     * pages 1 and 2 have loaded it is 3.
     */
    int pageNumber = 1;
    /**
     * noMoreSongs turns on after an empty page and stops further scroll loads. isLoading blocks a
     * second request while one is running. isLoadingMore is set by the scroll listener; while it
     * is true, results are appended to the existing adapter and each load first removes the last
     * row.
     */
    Boolean noMoreSongs = false, isLoadingMore = false, isLoading = false;
    PlaylistItem playlistItem;
    PlayerController playerController;
    TextView songCountText;
    ImageView collapseImage, collapseImage2;
    FrameLayout emptyContainer;
    CircularProgressBar loadingBar;
    SearchView searchView;

    /**
     * Item clicks pass the adapter position to playerController, which ends in onClick with the
     * same position, so positions must line up with songs.
     */
    private void setupAdapter() {
        songAdapter = new FavoritesAdapter(this, songs, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                playerController.openItem(position, "");
            }

            @Override
            public void onDataChanged() {

            }
        }, "online");
        // Replaces any earlier adapter, so it is called only for a load with isLoadingMore false.
        // Songs is non-empty here, so refreshView shows the list.
        songList.setAdapter(songAdapter);
        refreshView();
    }

    /**
     * Requests page pageNumber of this playlist, or reports no connection without making a
     * request. Both outcome paths clear isLoading, which the scroll listener sets before calling.
     */
    private void loadSongs() {
        if (playerController.isNetworkAvailable()) {
            // The URL is the shared base plus the playlist id and the page, so pageNumber must be
            // current when this runs.
            new RemoteSongsTask(new SongsLoadListener() {
                @Override
                public void onLoadFinished(String status, ArrayList<Song> songArrayList) {
                    // Status "1" is success; any other status shows the server error. An empty
                    // page ends paging. If songs are already listed, refreshView keeps the list
                    // and the no-songs message stays hidden.
                    if (status.equals("1")) {
                        if (songArrayList.size() == 0) {
                            errorMessage = getString(R.string.err_no_songs_found);
                            noMoreSongs = true;
                            refreshView();
                        } else {
                            // Advances before appending so the next request asks for the following
                            // page. For example, once page 1 loads, the next URL ends in &page=2.
                            pageNumber = pageNumber + 1;
                            songs.addAll(songArrayList);
                            if (isLoadingMore) {
                                songAdapter.notifyDataSetChanged();
                                refreshView();
                            } else {
                                setupAdapter();
                            }
                        }
                    } else {
                        errorMessage = getString(R.string.err_server);
                        refreshView();
                    }
                    // Runs on both success and server error. It hides the spinner shown for an
                    // initial load and frees the scroll listener to ask again.
                    loadingBar.setVisibility(View.GONE);
                    isLoading = false;
                }

                @Override
                public void onLoadStart() {
                    // drop the loading placeholder row added for "load more"
                    if (isLoadingMore) {
                        songs.remove(songs.size() - 1);
                        songAdapter.notifyItemRemoved(songs.size());
                    }
                    // Only an empty list shows the full-screen spinner; a scroll load keeps the
                    // existing rows visible.
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyContainer.setVisibility(View.GONE);
                        songList.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.VISIBLE);
                    }
                }
            }).execute(PlaybackState.songByPlaylistUrl + playlistItem.getId() + "&page=" + pageNumber);
        } else {
            // A scroll load drops its placeholder row here too, so the next scroll can ask again.
            if (isLoadingMore) {
                songs.remove(songs.size() - 1);
                songAdapter.notifyItemRemoved(songs.size());
            }
            errorMessage = getString(R.string.err_internet_not_conn);
            refreshView();
            isLoading = false;
        }
    }

    /**
     * Updates the count and chooses between the list and an error panel. With an empty list it
     * picks the layout by matching errorMessage against the three error strings, so errorMessage
     * must hold one of them before this is called with no songs. The panel's retry button reruns
     * loadSongs for the same pageNumber.
     */
    public void refreshView() {
        songCountText.setText(songs.size() + " " + getString(R.string.songs));
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Clears the previous error panel so repeated failures do not stack panels.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View inflatedLayout = null;
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                inflatedLayout = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                inflatedLayout = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                inflatedLayout = inflater.inflate(R.layout.layout_err_server, null);
            }
            TextView emptyMessage = inflatedLayout.findViewById(R.id.tv_empty_msg);
            emptyMessage.setText(errorMessage);
            inflatedLayout.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadSongs();
                }
            });
            emptyContainer.addView(inflatedLayout);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded player panel, then closes an open dialog, and only then
        // leaves the activity.
        if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (dialog != null
                && dialog.isShowing()) {
            dialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen layout is inflated into the inherited content frame. The inherited drawer is
        // locked and the inherited toolbar is hidden in favour of this screen's own toolbar.
        FrameLayout contentFrameLayout = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_song_by_playlist, contentFrameLayout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        playlistType = getIntent().getStringExtra("type");
        // The intent must carry the playlist item, because loadSongs and the header images read
        // its id and image.
        playlistItem = (PlaylistItem) getIntent().getSerializableExtra("item");
        playerController = new PlayerController(this, new SongPlayListener() {
            @Override
            public void onClick(int position, String type) {
                // The play queue is a copy of songs at tap time, so the position from the adapter
                // indexes the same song in the queue.
                PlaybackState.isOnline = true;
                PlaybackState.playQueue.clear();
                PlaybackState.playQueue.addAll(songs);
                PlaybackState.playPosition = position;
                Intent playerService = new Intent(SongByServerPlaylistActivity.this, PlayerService.class);
                playerService.setAction("action.ACTION_PLAY");
                startService(playerService);
            }
        });
        playerController.setStatusColor(getWindow());
        super.toolbar.setVisibility(View.GONE);
        toolbar = findViewById(R.id.toolbar_playlist);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Songs, the empty panel and the spinner are set before the first loadSongs, whose
        // callbacks use them.
        songs = new ArrayList<>();
        emptyContainer = findViewById(R.id.fl_empty);
        loadingBar = findViewById(R.id.pb_song_by_playlist);
        songList = findViewById(R.id.rv_song_by_playlist);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        songList.setLayoutManager(layoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        songList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(final int page, int totalItemsCount) {
                // The page argument is not used; pageNumber decides which page is fetched.
                if (!noMoreSongs) {
                    if (!isLoading) {
                        isLoading = true;
                        // A null entry is appended as the loading row; onLoadStart later removes
                        // the last element, so this must stay last.
                        songs.add(null);
                        songAdapter.notifyItemInserted(songs.size() - 1);
                        // With a zero delay, the load is posted to this thread's message queue and
                        // runs after the scroll callback returns, not inside it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isLoadingMore = true;
                                loadSongs();
                            }
                        }, 0);
                    }
                }
            }
        });
        collapseImage = findViewById(R.id.iv_collapse_playlist);
        collapseImage2 = findViewById(R.id.iv_collapse_playlist2);
        // Must be assigned before loadSongs. Without a network, loadSongs calls refreshView at
        // once, and refreshView writes this text.
        songCountText = findViewById(R.id.tv_playlist_no_song);
        loadSongs();
        Picasso.get().load(playlistItem.getImage()).into(collapseImage);
        Picasso.get().load(playlistItem.getImage()).into(collapseImage2);
        AppBarLayout appBarLayout = findViewById(R.id.mainappbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Fades the header content as the bar collapses: alpha is 1 minus offset over
                // range. For example, an offset of -150 in a 300 range gives 0.5, and full
                // collapse gives 0.
                songCountText.setAlpha(1 - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));
                collapseImage.setAlpha(1 - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));
                collapseImage2.setAlpha(1 - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));

            }
        });
    }

    /**
     * Filters the adapter as the user types, only while the search view is expanded and after the
     * first page has built an adapter. Returning false on submit leaves submission to SearchView's
     * default handling.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            if (songAdapter != null && !searchView.isIconified()) {
                songAdapter.getFilter().filter(query);
                songAdapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM
                | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        final MenuItem item = menu.findItem(R.id.menu_search);
        // queryListener reads searchView, and the listener is attached only after this assignment,
        // so searchView is set whenever it runs.
        searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Redraws the rows when the equalizer changes, then removes the sticky event so it is not
     * delivered again to a later registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(EqualizerChangeEvent event) {
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
        EventBusHelper.getInstance().removeStickyEvent(event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow uses the same back logic, so it may collapse the panel instead of
        // leaving.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


}
