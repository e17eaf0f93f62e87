/*
 * Lists the device songs of one album or one artist and plays them offline on a tap. The type
 * extra picks which MediaStore column the id extra is matched against, and the name extra becomes
 * the title. A tap copies the whole list into PlaybackState and starts PlayerService with a play
 * action. The list redraws each time the playing song changes.
 */
package com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SongAdapter;
import app.interfaces.ItemClickListener;
import app.item.EqualizerChangeEvent;
import app.item.Song;
import app.utils.PlaybackState;
import app.utils.PlayerController;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Device songs of one album or artist (extras "type", "id", "name"); a tap plays them offline.
 */
public class SongByOfflineActivity extends BaseActivity {
    /**
     * Songs returned by the query. The adapter shows this list, and taps copy it into the play
     * queue.
     */
    ArrayList<Song> songs;
    SongAdapter songAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_song_by_cat, content);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        getSupportActionBar().setTitle(getIntent().getStringExtra("name"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only a type equal to the localised "artist" string filters by artist id. Any other
        // value, null included, filters by album id.
        String column = getString(R.string.artist).equals(getIntent().getStringExtra("type"))
                ? MediaStore.Audio.Media.ARTIST_ID : MediaStore.Audio.Media.ALBUM_ID;
        // The id goes in as a bound argument of the selection "column = ?", not into the SQL text.
        songs = new PlayerController(this).querySongs(column + " = ?", new String[]{getIntent().getStringExtra("id")});

        RecyclerView recyclerView = findViewById(R.id.rv_song_by_cat);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        songAdapter = new SongAdapter(this, songs, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The queue is refilled in place with this screen's songs, and the position is set
                // before the service starts, because PlayerService reads both when it handles the
                // play action.
                PlaybackState.isOnline = false;
                PlaybackState.playQueue.clear();
                PlaybackState.playQueue.addAll(songs);
                PlaybackState.playPosition = position;
                Intent intent = new Intent(SongByOfflineActivity.this, PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                startService(intent);
            }

            @Override
            public void onDataChanged() {
            }
        }, "");
        recyclerView.setAdapter(songAdapter);
        // With no rows, the shared no-data layout is inflated into fl_empty with the no-songs
        // message, and its retry button is hidden.
        if (songs.isEmpty()) {
            FrameLayout empty = findViewById(R.id.fl_empty);
            getLayoutInflater().inflate(R.layout.layout_err_nodata, empty);
            ((TextView) empty.findViewById(R.id.tv_empty_msg)).setText(R.string.err_no_songs_found);
            empty.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }
    }

    /** Redraws the rows so the song now playing is marked. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayingChanged(EqualizerChangeEvent event) {
        // ThreadMode.MAIN delivers this on the UI thread, where redrawing the adapter is allowed.
        songAdapter.notifyDataSetChanged();
    }
}
