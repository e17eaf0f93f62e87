/*
 * Shows the songs of one saved playlist, received as a Serializable "item" extra, in a list under
 * a collapsing header with a search filter and an empty-state view. onCreate inflates the screen
 * into the base content frame, loads the songs from dbHelper and builds a PlayerController whose
 * click handler replaces the shared PlaybackState queue with this list and starts PlayerService
 * with a play action. setupAdapter connects the adapter's item clicks to playerController.openItem
 * and its data changes to updateEmptyState. The search view made in onCreateOptionsMenu sends
 * query text to the adapter's filter, and sticky equalizer events refresh the rows.
 */
package com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.MenuItemCompat;

import app.adapter.FavoritesAdapter;
import app.interfaces.ItemClickListener;
import app.interfaces.SongPlayListener;
import app.item.EqualizerChangeEvent;
import app.item.Playlist;
import app.item.Song;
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

public class SongByMyPlaylistActivity extends BaseActivity {
    Playlist playlistItem;
    Toolbar toolbar;
    FavoritesAdapter songAdapter;
    /**
     * The one list shared by the adapter and the play queue; onCreate replaces the empty list with
     * the database result before setupAdapter runs.
     */
    ArrayList<Song> songs;
    PlayerController playerController;
    ImageView collapseImageFirst, collapseImageSecond;
    TextView noSongsText;
    RecyclerView songsRecyclerView;
    CircularProgressBar progressBar;
    FrameLayout emptyFrame;
    SearchView searchView;
    AppBarLayout appBarLayout;
    /**
     * Attached only in onCreateOptionsMenu, so searchView is set whenever this runs; text filters
     * the adapter only while the search view is expanded.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            if (songAdapter != null && !searchView.isIconified()) {
                songAdapter.getFilter().filter(newText);
                songAdapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit to the SearchView's default handling, since filtering
            // already follows each text change.
            return false;
        }
    };

    /**
     * Header count comes from songs, so an empty playlist shows "0" plus the songs string, hides
     * the list and fills emptyFrame with the no-data layout.
     */
    public void updateEmptyState() {
        noSongsText.setText(songs.size() + " " + getString(R.string.songs));

        if (songs.size() > 0) {
            songsRecyclerView.setVisibility(View.VISIBLE);
            emptyFrame.setVisibility(View.GONE);
        } else {
            songsRecyclerView.setVisibility(View.GONE);
            emptyFrame.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated calls, such as each onDataChanged, from stacking
            // copies of the no-data layout.
            emptyFrame.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_err_nodata, null);
            // The retry button is hidden because this screen has no reload action.
            view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyFrame.addView(view);
        }
    }

    /**
     * Must run after songs, the views and playerController are assigned in onCreate, because
     * updateEmptyState and the click handler use them.
     */
    private void setupAdapter() {
        songAdapter = new FavoritesAdapter(this, songs, new ItemClickListener() {
            @Override
            public void onDataChanged() {
                updateEmptyState();
            }

            @Override
            public void onItemClick(int pos) {
                playerController.openItem(pos, "");
            }
        }, "playlist");
        songsRecyclerView.setAdapter(songAdapter);
        updateEmptyState();
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded player panel, then closes an open dialog, and only then
        // leaves the activity; slidingPanel and dialog are inherited.
        if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = findViewById(R.id.content_frame);
        // Inflates into the base layout's content frame and locks the drawer closed, so this
        // screen opens no side menu.
        getLayoutInflater().inflate(R.layout.activity_song_by_playlist, content);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // The intent must carry a Playlist under "item", because playlistItem is dereferenced
        // below without a null check.
        playlistItem = (Playlist) getIntent().getSerializableExtra("item");
        playerController = new PlayerController(this, new SongPlayListener() {
            @Override
            public void onClick(int pos, String type) {
                // The whole queue is replaced by this playlist and flagged online before the
                // service is told to play from pos.
                PlaybackState.isOnline = true;
                PlaybackState.playQueue.clear();
                PlaybackState.playQueue.addAll(songs);
                PlaybackState.playPosition = pos;
                Intent playIntent = new Intent(SongByMyPlaylistActivity.this, PlayerService.class);
                playIntent.setAction("action.ACTION_PLAY");
                startService(playIntent);
            }

        });
        playerController.setStatusColor(getWindow());
        // Hides the inherited toolbar and makes the playlist header's own toolbar the action bar
        // with an up arrow.
        super.toolbar.setVisibility(View.GONE);
        appBarLayout = findViewById(R.id.mainappbar);
        toolbar = findViewById(R.id.toolbar_playlist);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        songs = new ArrayList<>();
        emptyFrame = findViewById(R.id.fl_empty);
        progressBar = findViewById(R.id.pb_song_by_playlist);
        // The songs are read synchronously from the database below, so the progress bar is never
        // shown.
        progressBar.setVisibility(View.GONE);
        songsRecyclerView = findViewById(R.id.rv_song_by_playlist);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        songsRecyclerView.setLayoutManager(layoutManager);
        songsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        songsRecyclerView.setHasFixedSize(true);

        // Replaces the empty list made above, so the adapter built in setupAdapter and the play
        // queue in onClick both use this list.
        songs = dbHelper.getPlaylistSongs(playlistItem.getId(), true);
        collapseImageFirst = findViewById(R.id.iv_collapse_playlist);
        collapseImageSecond = findViewById(R.id.iv_collapse_playlist2);
        noSongsText = findViewById(R.id.tv_playlist_no_song);
        // Index 3 needs the playlist's image list to have at least four entries, or get throws
        // IndexOutOfBoundsException.
        Picasso.get().load(playlistItem.getImageList().get(3)).into(collapseImageFirst);
        Picasso.get().load(playlistItem.getImageList().get(3)).into(collapseImageSecond);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Fade the header views out as the app bar collapses.
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset runs from 0 down to minus the total scroll range; with a range of
                // 200 and an offset of -50 the alpha is 1 - 0.25 = 0.75, and full collapse gives
                // 0.
                noSongsText.setAlpha(1.0f - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));
                collapseImageFirst.setAlpha(1.0f - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));
                collapseImageSecond.setAlpha(1.0f - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));
            }
        });
        setupAdapter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // Lets the search item sit in the toolbar when there is room and expand into its action
        // view.
        MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapsing the app bar when search opens leaves more height for the filtered
                // list.
                appBarLayout.setExpanded(false);
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sticky delivery on the main thread also hands over an event posted before this subscriber
     * registered.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(EqualizerChangeEvent event) {
        songAdapter.notifyDataSetChanged();
        // Removing the sticky event after the refresh stops it from being delivered again to later
        // subscribers.
        EventBusHelper.getInstance().removeStickyEvent(event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow goes through onBackPressed so the panel and dialog checks
            // apply before leaving.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
