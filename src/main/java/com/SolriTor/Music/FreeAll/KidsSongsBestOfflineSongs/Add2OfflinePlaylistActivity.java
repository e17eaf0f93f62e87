/*
 * Lists "all songs", "recent" and every other offline playlist. Tapping an entry starts
 * SelectSongActivity with the target pid, a type taken from the label strings and, for a playlist,
 * its id under play_id. This screen then closes.
 */
package com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.item.Playlist;
import app.utils.PlaylistRepository;

import java.util.ArrayList;

/**
 * Picks where the songs for offline playlist "pid" come from: all songs, recent songs or another
 * offline playlist, then hands over to SelectSongActivity.
 */
public class Add2OfflinePlaylistActivity extends AppCompatActivity {
    /**
     * Id of the offline playlist that receives the songs, taken from the launching intent.
     */
    String pid;
    /**
     * Holds only the listed playlists, in list order, so row position minus two indexes into it.
     */
    ArrayList<Playlist> playlists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add2_offline_playlist);
        setSupportActionBar(findViewById(R.id.toolbar_add2));
        getSupportActionBar().setTitle(R.string.add_songs_from);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pid = getIntent().getStringExtra("pid");

        ArrayList<String> names = new ArrayList<>();
        names.add(getString(R.string.all_songs));
        names.add(getString(R.string.recent));
        // The target playlist is left out so it cannot be picked as its own source.
        for (Playlist playlist : new PlaylistRepository(this).loadPlaylists(false)) {
            if (!playlist.getId().equals(pid)) {
                playlists.add(playlist);
                names.add(playlist.getName());
            }
        }
        ListView listView = findViewById(R.id.lv_add2);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Add2OfflinePlaylistActivity.this, SelectSongActivity.class);
                intent.putExtra("pid", pid);
                // Rows 0 and 1 are always the fixed entries. The type is sent as localised label
                // text, so the receiver must compare it with the same strings.
                if (position == 0) {
                    intent.putExtra("type", getString(R.string.all_songs));
                } else if (position == 1) {
                    intent.putExtra("type", getString(R.string.recent));
                } else {
                    intent.putExtra("type", getString(R.string.playlist));
                    // For example, row 3 maps to playlists.get(1), the second listed playlist.
                    intent.putExtra("play_id", playlists.get(position - 2).getId());
                }
                startActivity(intent);
                // Closing here means going back from SelectSongActivity skips this picker.
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
