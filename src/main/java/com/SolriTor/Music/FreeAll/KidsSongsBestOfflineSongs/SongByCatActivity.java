/*
 * Lists the online songs of a category, album, artist or playlist, fetched from the server one
 * page at a time, or shows a list passed in through the intent for the banner type. loadSongs
 * builds the URL from type and page, RemoteSongsTask reports the start and the result, the results
 * are appended to songs, and setupAdapter creates the adapter once and only refreshes it
 * afterwards. EndlessScrollListener asks for the next page, guarded by the isLoading and allLoaded
 * flags. Tapping a song copies the loaded list into the shared play queue and starts
 * PlayerService. drawerLayout, toolbar, slidingPanel and dialog come from BaseActivity.
 */
package com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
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
import app.item.Song;
import app.utils.EndlessScrollListener;
import app.utils.EventBusHelper;
import app.utils.PlaybackState;
import app.utils.PlayerController;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongByCatActivity extends BaseActivity {
    RecyclerView recyclerView;
    FavoritesAdapter adapter;
    ArrayList<Song> songs;
    CircularProgressBar progressBar;
    FrameLayout emptyContainer;
    PlayerController playerController;
    /**
     * type chooses the URL; categoryId goes into most URLs, while categoryName is used for the
     * artist URL and for the toolbar title.
     */
    String categoryId = "", type = "", categoryName = "", errorMessage;
    SearchView searchView;
    Boolean fromPush = false;
    /**
     * page is the next page to request. It starts at 1 and rises only after a successful page that
     * contains songs.
     */
    int page = 1;
    /**
     * allLoaded becomes true when a page comes back empty, and isLoading blocks overlapping
     * requests. isLoadMore turns true on the first scroll-triggered load and stays true.
     */
    Boolean allLoaded = false, isLoadMore = false, isLoading = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout fullLayout = findViewById(R.id.content_frame);
        // The layout is inflated into BaseActivity's content frame instead of being set with
        // setContentView.
        getLayoutInflater().inflate(R.layout.activity_song_by_cat, fullLayout);

        // The drawer is locked closed on this screen.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        fromPush = getIntent().getBooleanExtra("isPush", false);
        type = getIntent().getStringExtra("type");
        categoryId = getIntent().getStringExtra("id");
        categoryName = getIntent().getStringExtra("name");

        // A play request marks playback as online, replaces the shared queue with every loaded
        // song, stores the tapped position and starts PlayerService with the play action.
        playerController = new PlayerController(this, new SongPlayListener() {
            @Override
            public void onClick(int position, String type) {
                PlaybackState.isOnline = true;
                PlaybackState.playQueue.clear();
                PlaybackState.playQueue.addAll(songs);
                PlaybackState.playPosition = position;
                Intent service = new Intent(SongByCatActivity.this, PlayerService.class);
                service.setAction("action.ACTION_PLAY");
                startService(service);
            }
        });
        playerController.setStatusColor(getWindow());

        toolbar.setTitle(categoryName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);

        emptyContainer = findViewById(R.id.fl_empty);
        progressBar = findViewById(R.id.pb_song_by_cat);
        recyclerView = findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // The banner type takes its list from the intent and makes no initial request, so the
        // spinner is hidden at once.
        if (type.equals(getString(R.string.banner))) {
            songs = (ArrayList<Song>) getIntent().getSerializableExtra("songs");
            errorMessage = getString(R.string.err_no_songs_found);
            setupAdapter();
            progressBar.setVisibility(View.GONE);
        } else {
            songs = new ArrayList<>();
            // Every other type starts with an empty list and fetches page 1.
            loadSongs();
        }

        recyclerView.addOnScrollListener(new EndlessScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // If the user scrolls near the end twice quickly, the first call sets isLoading
                // and the second is ignored until the result or the offline branch clears the
                // flag. The listener's own page argument is not used; the page field is.
                if (!allLoaded && !isLoading) {
                    isLoading = true;

                    // A zero delay still defers loadSongs to a later pass of the main loop, so it
                    // does not run inside the scroll callback.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            //Load more songs
                            isLoadMore = true;
                            loadSongs();
                        }
                    }, 0);
                }
            }
        });

    }

    /**
     * The adapter is created only on the first load. Once isLoadMore is set it stays true, and
     * later pages only call notifyDataSetChanged() on the existing adapter.
     */
    private void setupAdapter() {
        if (!isLoadMore) {
            adapter = new FavoritesAdapter(this, songs, new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    playerController.openItem(position, "");
                }

                @Override
                public void onDataChanged() {

                }
            }, "online");
            recyclerView.setAdapter(adapter);
            // Only the first page decides between the list and the error view; later pages add to
            // a list that is already visible.
            showListOrError();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadSongs() {
        if (playerController.isNetworkAvailable()) {
            new RemoteSongsTask(new SongsLoadListener() {
                @Override
                public void onLoadStart() {
                    // The spinner replaces the list only when nothing is loaded yet; during
                    // load-more the current rows stay on screen.
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadFinished(String status, ArrayList<Song> songList) {
                    if (status.equals("1")) {
                        // A successful but empty page marks the end. For example, if page 3
                        // returns no songs, allLoaded becomes true, page stays 3 and no more
                        // scroll requests are made.
                        if (songList.size() == 0) {
                            errorMessage = getString(R.string.err_no_songs_found);
                            allLoaded = true;
                            showListOrError();
                        } else {
                            // page is raised when results arrive, so the next request asks for the
                            // following page.
                            page++;
                            songs.addAll(songList);
                            setupAdapter();
                        }
                    } else {
                        // A status other than "1" is a server error. The error view appears only
                        // if no songs are loaded, and allLoaded stays false, so a later scroll
                        // retries the same page.
                        errorMessage = getString(R.string.err_server);
                        showListOrError();
                    }
                    // Every result, good or bad, hides the spinner and clears isLoading.
                    progressBar.setVisibility(View.GONE);
                    isLoading = false;
                }
            }).execute(type.equals(getString(R.string.categories)) ? PlaybackState.songByCatUrl + categoryId + "&page=" + page :
                    type.equals(getString(R.string.albums)) ? PlaybackState.songByAlbumUrl + categoryId + "&page=" + page :
                            type.equals(getString(R.string.artist)) ? PlaybackState.songByArtistUrl + categoryName.replace(" ", "%20") + "&page=" + page :
                                    type.equals(getString(R.string.playlist)) ? PlaybackState.songByPlaylistUrl + categoryId + "&page=" + page : "");
        } else {
            // With no network the request is skipped, and isLoading is cleared so a later scroll
            // or retry can try again.
            errorMessage = getString(R.string.err_internet_not_conn);
            showListOrError();
            isLoading = false;
        }
    }

    /**
     * Shows the list when any songs are loaded. Otherwise it clears the container, so repeated
     * calls do not stack views, and inflates the error layout that matches errorMessage, which
     * must be one of the three error strings.
     */
    public void showListOrError() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);

            View view = null;
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                view = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                view = inflater.inflate(R.layout.layout_err_server, null);
            }

            ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            // Retry calls loadSongs again with the current page and the current isLoadMore value.
            view.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadSongs();
                }
            });
            emptyContainer.addView(view);
        }
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            // Filtering runs only once the adapter exists and the search view is expanded, so the
            // collapsed view's own text changes do nothing.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(s);
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            // Returning false leaves the submit action to the SearchView's default handling.
            return false;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // The search item shows in the toolbar when there is room and expands into its SearchView
        // when tapped.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);
        MenuItem mSearch = menu.findItem(R.id.menu_search);
        searchView = (SearchView) mSearch.getActionView();
        searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back acts in this order: collapse an expanded player panel, then close an open dialog,
        // then leave the screen.
        if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            } else {
                // When the screen was opened from a push notification, back starts MainActivity
                // and finishes this screen instead of doing the normal back.
                if (fromPush) {
                    Intent intent = new Intent(SongByCatActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * The event is sticky, so it is also delivered when this screen registers after it was posted.
     * It is handled on the main thread, and the adapter refresh runs before the event is passed to
     * removeStickyEvent().
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(EqualizerChangeEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Removing the sticky event stops it from being delivered again to anything that registers
        // later.
        EventBusHelper.getInstance().removeStickyEvent(event);
    }
}
