/*
 * Shows the songs of one offline playlist and lets the user play, search, edit, delete or queue
 * them. onCreate inflates this screen into the base activity's content frame, wires the header
 * buttons, and builds a PlayerController whose play callback copies the loaded songs into the
 * shared PlaybackState queue before starting PlayerService. Songs come from dbHelper on a
 * background LoadSongsTask, and only its completion builds the adapter and the empty-state view.
 * From the second onResume on, the list and header art are reloaded so changes made on the edit
 * and add screens appear. Sticky equalizer events only redraw the rows.
 */
package com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.MenuItemCompat;

import app.interfaces.ItemClickListener;
import app.interfaces.SongPlayListener;
import app.item.EqualizerChangeEvent;
import app.item.Playlist;
import app.item.Song;
import app.utils.EventBusHelper;
import app.utils.PlaybackState;
import app.utils.PlayerController;
import app.adapter.SongAdapter;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongByOFFPlaylistActivity extends BaseActivity {

    /**
     * Comes from the "item" intent extra; its id keys every database call and its fourth
     * image-list entry supplies the header art.
     */
    Playlist playlist;
    ImageView collapseImage,collapseImage2;
    TextView songCountText;
    CircularProgressBar progressBar;
    RecyclerView songRecycler;
    AppBarLayout appBarLayout;
    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbar;
    SearchView searchView;
    SongAdapter songAdapter;
    FrameLayout emptyContainer;
    /**
     * Replaced as a whole by LoadSongsTask rather than filled in place, so each load ends with a
     * new adapter built on the new list.
     */
    ArrayList<Song> songs;
    LinearLayout editButtonLayout;
    LinearLayout deleteButtonLayout;
    LinearLayout addToPlaylistLayout;
    LinearLayout addToQueueLayout;
    PlayerController playerController;
    /**
     * False until the first onResume, which only sets it, so the load started by onCreate is not
     * repeated right away.
     */
    Boolean resumed = false;

    @Override
    public void onBackPressed() {
        // Each back press undoes one layer: first the expanded player panel, then a showing
        // dialog, and only then the default back action.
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
        FrameLayout contentFrameLayout = findViewById(R.id.content_frame);
        // Inflated into the base activity's content frame, so the base layout around it stays in
        // place.
        getLayoutInflater().inflate(R.layout.activity_song_by_offline_playlist, contentFrameLayout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        playlist = (Playlist) getIntent().getSerializableExtra("item");
        // Sets the shared state before starting the service, since the play action works from
        // PlaybackState. isOnline false marks offline playback, the queue becomes a copy of the
        // current songs, and position indexes into that list.
        playerController = new PlayerController(this, new SongPlayListener() {
            @Override
            public void onClick(int position, String type) {
                PlaybackState.isOnline = false;
                PlaybackState.playQueue.clear();
                PlaybackState.playQueue.addAll(songs);
                PlaybackState.playPosition = position;
                Intent intent = new Intent(SongByOFFPlaylistActivity.this, PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                startService(intent);
            }
        });
        playerController.setStatusColor(getWindow());
        // The base toolbar is hidden and this screen's collapsing toolbar becomes the action bar.
        super.toolbar.setVisibility(View.GONE);
        appBarLayout = findViewById(R.id.mainappbar);
        toolbar = findViewById(R.id.toolbar_playlist);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        collapsingToolbar = findViewById(R.id.collapsing_play);
        collapsingToolbar.setTitle(playlist.getName());
        songs = new ArrayList<>();
        emptyContainer = findViewById(R.id.fl_empty);
        progressBar = findViewById(R.id.pb_song_by_playlist);
        progressBar.setVisibility(View.GONE);
        editButtonLayout = findViewById(R.id.ll_edit);
        deleteButtonLayout = findViewById(R.id.ll_delete);
        addToPlaylistLayout = findViewById(R.id.ll_add_2_offplay);
        addToQueueLayout = findViewById(R.id.ll_addQueue);
        songRecycler = findViewById(R.id.rv_song_by_playlist);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        songRecycler.setLayoutManager(layoutManager);
        songRecycler.setItemAnimator(new DefaultItemAnimator());
        songRecycler.setHasFixedSize(true);
        songRecycler.setNestedScrollingEnabled(false);
        collapseImage = findViewById(R.id.iv_collapse_playlist);
        collapseImage2 = findViewById(R.id.iv_collapse_playlist2);
        songCountText = findViewById(R.id.tv_playlist_no_song);

        // From Android 10 the playlist image is loaded by its string path, before that by album art id
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Requires at least four entries in the image list. On Android 10 and up the entry is
            // loaded directly as a path or URI string.
            Picasso.get().load(playlist.getImageList().get(3)).placeholder(R.drawable.placeholder_song).into(collapseImage);
            Picasso.get().load(playlist.getImageList().get(3)).placeholder(R.drawable.placeholder_song).into(collapseImage2);
        } else {
            // Below Android 10 the entry is parsed as an integer album id, and Integer.parseInt
            // throws NumberFormatException if it is not numeric.
            Picasso.get().load(playerController.getAlbumArtUri(Integer.parseInt(playlist.getImageList().get(3)))).placeholder(R.drawable.placeholder_song).into(collapseImage);
            Picasso.get().load(playerController.getAlbumArtUri(Integer.parseInt(playlist.getImageList().get(3)))).placeholder(R.drawable.placeholder_song).into(collapseImage2);
        }

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Alpha falls linearly from 1 when fully expanded to 0 when fully collapsed; with
                // a scroll range of 400 and an offset of -100, alpha is 1 - 0.25 = 0.75.
                songCountText.setAlpha(1 - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));
                collapseImage.setAlpha(1 - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));
                collapseImage2.setAlpha(1 - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));
            }
        });

        deleteButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog();
            }
        });

        addToPlaylistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SongByOFFPlaylistActivity.this, Add2OfflinePlaylistActivity.class);
                // Only the playlist id is passed; the target screen works with that id.
                intent.putExtra("pid", playlist.getId());
                startActivity(intent);
            }
        });

        editButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit screen gets the edit label, the playlist id and the current song list
                // as a serializable extra.
                Intent intent = new Intent(SongByOFFPlaylistActivity.this, SelectSongActivity.class);
                intent.putExtra("type", getString(R.string.edit));
                intent.putExtra("pid", playlist.getId());
                intent.putExtra("array", songs);
                startActivity(intent);
            }
        });

        addToQueueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty list only shows a toast and leaves the queue untouched.
                if (songs.size() > 0) {
                    // If the current queue is online, a dialog asks before replacing it; an
                    // offline queue simply gets these songs appended.
                    if (PlaybackState.isOnline) {
                        showAddToQueueDialog();
                    } else {
                        PlaybackState.playQueue.addAll(songs);
                        // A Playlist with empty fields is posted on the event bus after the queue
                        // changes.
                        EventBusHelper.getInstance().post(new Playlist("","",null));
                        Toast.makeText(SongByOFFPlaylistActivity.this, getString(R.string.queue_updated), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SongByOFFPlaylistActivity.this, getString(R.string.no_songs_to_add_queue), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Started last, so every view and the controller exist before onPostExecute builds the
        // adapter.
        new LoadSongsTask().execute();
    }



    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SongByOFFPlaylistActivity.this);
        builder.setTitle(getString(R.string.delete));
        builder.setMessage(getString(R.string.sure_delete_playlist));
        builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Removes the playlist with the same false flag used when loading its songs, then
                // closes the screen showing it.
                dbHelper.removePlaylist(playlist.getId(), false);
                finish();
            }
        });
        // The empty listener lets the button just dismiss the dialog.
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.show();
    }




    private void setupAdapter() {
        // Row changes report back through onDataChanged to refresh the count and empty view. Row
        // taps pass their position to playerController.openItem.
        songAdapter = new SongAdapter(SongByOFFPlaylistActivity.this, songs,
                new ItemClickListener() {
                    @Override
                    public void onDataChanged() {
                        updateEmptyState();
                    }

                    @Override
                    public void onItemClick(int position) {
                        playerController.openItem(position, "");
                    }
                }, getString(R.string.playlist)
        );
        songRecycler.setAdapter(songAdapter);
        // Run once after attaching so the count and empty view are right even if the adapter never
        // reports a change.
        updateEmptyState();
    }

    class LoadSongsTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread, so the old rows are cleared and redrawn before
            // the database query starts.
            songs.clear();
            if (songAdapter != null) {
                songAdapter.notifyDataSetChanged();
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs off the main thread and assigns a fresh list from the database rather than
            // adding to the old one.
            songs = dbHelper.getPlaylistSongs(playlist.getId(), false);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Back on the main thread, a new adapter is built on the list just loaded.
            setupAdapter();
        }
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // Filters only while the search view is expanded; a collapsed, iconified view ignores
            // text changes.
            if (songAdapter != null && !searchView.isIconified()) {
                songAdapter.getFilter().filter(query);
                songAdapter.notifyDataSetChanged();
            }
            // Returning true marks text changes as handled here. Submit returns false, so
            // SearchView applies its default handling.
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String newText) {
            return false;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // The collapse-action-view flag lets the search field shrink back to an icon.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening search collapses the app bar, giving the filtered list more room.
                appBarLayout.setExpanded(false);
            }
        });
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Sticky events posted before this subscriber is active are still delivered, on the main
     * thread. Removing the event afterwards keeps it from being delivered again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(EqualizerChangeEvent e) {
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
        EventBusHelper.getInstance().removeStickyEvent(e);
    }

    public void updateEmptyState() {
        // With three songs the header reads "3 " followed by the songs string.
        songCountText.setText(songs.size() + " " + getString(R.string.songs));
        if (songs.size() > 0) {
            songRecycler.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            songRecycler.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Old children are removed first so repeated empty updates never stack several no-data
            // layouts.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.layout_err_nodata, null);
            // The no-data layout's retry button is hidden on this screen.
            layout.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(layout);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, so the panel and dialog rules apply to it too.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // The first resume comes right after onCreate, which already loads the songs
        if (resumed) {
            // Reloads so songs added or edited on other screens appear when returning here.
            new LoadSongsTask().execute();
            // execute runs onPreExecute synchronously, so songs has just been cleared here. The
            // text set now is replaced by updateEmptyState once loading ends.
            songCountText.setText(songs.size() + " "+getString(R.string.songs));

            // The header art is reloaded from the same playlist object received at creation, with
            // the same fourth-entry rules as in onCreate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Picasso.get().load(playlist.getImageList().get(3)).placeholder(R.drawable.placeholder_song).into(collapseImage2);
                // Only this load has a callback; its onError sets both header images.
                Picasso.get().load(playlist.getImageList().get(3)).placeholder(R.drawable.placeholder_song).into(collapseImage, new com.squareup.picasso.Callback() {


                    @Override
                    public void onError(Exception e) {
                        // Fall back to the image of the last song in the playlist
                        if (songs.size() > 0){
                            // The image of the last song is loaded into both header views.
                            Picasso.get().load(songs.get(songs.size() - 1).getImage()).into(collapseImage);
                            Picasso.get().load(songs.get(songs.size() - 1).getImage()).into(collapseImage2);
                        }else{
                            // With no songs left, both views show the placeholder directly.
                            collapseImage.setImageResource(R.drawable.placeholder_song);
                            collapseImage2.setImageResource(R.drawable.placeholder_song);
                        }
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            } else {
                // Below Android 10 the entry is again parsed as an album id, with the same
                // fallback on error.
                Picasso.get().load(playerController.getAlbumArtUri(Integer.parseInt(playlist.getImageList().get(3)))).placeholder(R.drawable.placeholder_song).into(collapseImage2);
                Picasso.get().load(playerController.getAlbumArtUri(Integer.parseInt(playlist.getImageList().get(3)))).placeholder(R.drawable.placeholder_song).into(collapseImage, new com.squareup.picasso.Callback() {
                    @Override
                    public void onError(Exception e) {
                        if (songs.size() > 0){
                            Picasso.get().load(songs.get(songs.size() - 1).getImage()).into(collapseImage);
                            Picasso.get().load(songs.get(songs.size() - 1).getImage()).into(collapseImage2);
                        }else{
                            collapseImage.setImageResource(R.drawable.placeholder_song);
                            collapseImage2.setImageResource(R.drawable.placeholder_song);
                        }
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            }

        } else {
            // The first resume only sets the flag, because onCreate has just started the load.
            resumed = true;
        }
        super.onResume();
    }

    /**
     * Used when the current queue is online; confirming replaces that queue with these offline
     * songs instead of appending to it.
     */
    private void showAddToQueueDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SongByOFFPlaylistActivity.this);
        builder.setTitle(getString(R.string.add_to_queue));
        builder.setMessage(getString(R.string.off_add_qeue_alert));
        builder.setPositiveButton(getString(R.string.add), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Clearing before adding leaves a queue holding only this playlist's songs, in
                // list order.
                PlaybackState.playQueue.clear();
                PlaybackState.playQueue.addAll(songs);
                Toast.makeText(SongByOFFPlaylistActivity.this, getString(R.string.queue_updated), Toast.LENGTH_SHORT).show();
                // The same empty Playlist event is posted as on the offline path, after the queue
                // is replaced.
                EventBusHelper.getInstance().post(new Playlist("","",null));
                // Playback is then opened at position 0, the first song of the new queue.
                playerController.openItem(0, "");
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.show();
    }

}
