/*
 * Shared frame for the screens: drawer, toolbar, a sliding player panel around the content, and a
 * start-up progress view. The panel buttons send action intents to PlayerService. The panel text
 * and art come from the queue entry at PlaybackState.playPosition. The activity listens on the
 * event bus while started and redraws the panel on start and on song or queue events.
 */
package com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.item.EqualizerChangeEvent;
import app.item.Playlist;
import app.item.Song;
import app.utils.EventBusHelper;
import app.utils.PlaybackState;
import app.utils.PlayerController;
import app.utils.PlaylistRepository;

import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Frame shared by the screens: drawer, toolbar, the content frame inside the sliding player panel,
 * and the start-up progress view. Subclasses inflate their layout into R.id.content_frame.
 */
public class BaseActivity extends AppCompatActivity {
    DrawerLayout drawerLayout;
    Toolbar toolbar;
    NavigationView navigationView;
    SlidingUpPanelLayout slidingPanel;
    CircularProgressBar loadingView;
    Dialog dialog;
    PlaylistRepository dbHelper;
    TextView panelTitle, panelArtist, panelPlay;
    ImageView panelImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        dbHelper = new PlaylistRepository(this);
        drawerLayout = findViewById(R.id.drawer_layout);
        toolbar = findViewById(R.id.toolbar);
        navigationView = findViewById(R.id.navigationView);
        slidingPanel = findViewById(R.id.slidingPanel);
        loadingView = findViewById(R.id.loadingView);
        setSupportActionBar(toolbar);
        // Only the dashboard opens the drawer and waits for start-up data (it hides the view when
        // the data is in); the other screens lock the drawer and show a back arrow.
        if (this instanceof MainActivity) {
            // Visible until MainActivity hides it.
            loadingView.setVisibility(View.VISIBLE);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                    R.string.drawer_open, R.string.drawer_close);
            drawerLayout.addDrawerListener(toggle);
            toggle.syncState();
        }

        panelTitle = findViewById(R.id.tv_panel_title);
        panelArtist = findViewById(R.id.tv_panel_artist);
        panelImage = findViewById(R.id.iv_panel_image);
        panelPlay = findViewById(R.id.iv_panel_play);
        panelPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToPlayer("action.ACTION_TOGGLE");
            }
        });
        findViewById(R.id.iv_panel_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToPlayer("action.ACTION_NEXT");
            }
        });
        findViewById(R.id.iv_panel_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToPlayer("action.ACTION_PREVIOUS");
            }
        });
    }

    /**
     * Hands the action string to PlayerService through startService; this screen keeps no playback
     * state of its own.
     */
    void sendToPlayer(String action) {
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction(action);
        startService(intent);
    }

    /**
     * Fills the player panel with the song; a numeric image is a device album id.
     */
    public void showNowPlaying(Song song, String type) {
        panelTitle.setText(song.getTitle());
        panelArtist.setText(song.getArtist());
        String image = song.getImage();
        // A missing or empty image shows the placeholder.
        if (image == null || image.isEmpty()) {
            panelImage.setImageResource(R.drawable.placeholder_song);
        } else if (image.matches("\\d+")) {
            Picasso.get().load(new PlayerController(this).getAlbumArtUri(Integer.parseInt(image)))
                    .placeholder(R.drawable.placeholder_song).into(panelImage);
        } else {
            Picasso.get().load(image).placeholder(R.drawable.placeholder_song).into(panelImage);
        }
        // Reads the static PlayerService.player. With no player yet, the panel shows the play
        // state.
        boolean playing = PlayerService.player != null && PlayerService.player.getPlayWhenReady();
        panelPlay.setBackgroundResource(playing ? R.drawable.screens_pause : R.drawable.screens_play);
        panelPlay.setText(playing ? R.string.label_pause : R.string.label_play);
    }

    void refreshPanel() {
        // An empty queue or an out-of-range position leaves the panel as it is.
        int pos = PlaybackState.playPosition;
        if (pos >= 0 && pos < PlaybackState.playQueue.size()) {
            showNowPlaying(PlaybackState.playQueue.get(pos), "");
        }
    }

    /**
     * Whether the storage permission is granted; the screen that needs it (MainActivity) asks.
     */
    public Boolean checkStoragePermission() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow runs onBackPressed, so it closes the drawer or panel first, just like the
        // back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so hidden screens get no events. The refresh covers any
        // events missed while stopped.
        EventBusHelper.getInstance().register(this);
        refreshPanel();
    }

    @Override
    protected void onStop() {
        EventBusHelper.getInstance().unregister(this);
        super.onStop();
    }

    /** The playing song changed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSongChanged(EqualizerChangeEvent event) {
        // Delivered on the main thread, so the views can be changed here.
        refreshPanel();
    }

    /** The queue changed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueueChanged(Playlist playlist) {
        refreshPanel();
    }

    @Override
    public void onBackPressed() {
        // Back closes the open drawer first, then collapses the expanded panel, and only then
        // leaves the screen.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }
}
