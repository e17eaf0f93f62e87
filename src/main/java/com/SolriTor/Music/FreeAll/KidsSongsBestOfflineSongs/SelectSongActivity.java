/*
 * Lets the user tick songs in a list and then either add them to a playlist or remove them from
 * it. The "type" extra picks the source list (recent songs, the songs of another playlist, a list
 * passed in for editing, or the shared all-songs list) and also decides whether the button adds or
 * removes. The toolbar title shows how many songs are selected, and both row taps and the
 * select-all checkbox in the menu keep it current. Pressing the button makes one repository call
 * per selected song against "pid" and then closes the screen.
 */
package com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SongSelectAdapter;
import app.interfaces.ItemClickListener;
import app.item.Song;
import app.utils.PlaybackState;
import app.utils.PlayerController;
import app.utils.PlaylistRepository;

import java.util.ArrayList;

public class SelectSongActivity extends AppCompatActivity {
    Toolbar toolbar;
    SongSelectAdapter adapter;
    ArrayList<Song> songs;
    /**
     * playlistId is the playlist that songs are added to or removed from. playId is the playlist
     * whose songs are listed, and it is read only when type is playlist. type picks both the
     * source list and the action.
     */
    String playlistId = "", type = "", playId = "";
    FrameLayout emptyContainer;
    TextView addButton;
    RecyclerView recyclerView;
    PlayerController playerController;
    PlaylistRepository playlistRepository;
    CheckBox selectAllBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_song);

        playlistId = getIntent().getStringExtra("pid");
        type = getIntent().getStringExtra("type");
        // type is compared with localized string resources, so the caller must pass the same
        // resource text, and the extra must be present because equals is called on it.
        if (type.equals(getString(R.string.playlist))) {
            playId = getIntent().getStringExtra("play_id");
        }

        playlistRepository = new PlaylistRepository(this);

        playerController = new PlayerController(this);
        playerController.setStatusColor(getWindow());

        toolbar = findViewById(R.id.toolbar_select);
        // The count starts at zero because nothing is selected yet; onItemClick and the select-all
        // listener rewrite this title.
        toolbar.setTitle("0 " + getString(R.string.selected));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        addButton = findViewById(R.id.tv_select_add);
        addButton.setTypeface(addButton.getTypeface(), Typeface.BOLD);

        emptyContainer = findViewById(R.id.fl_empty);

        songs = new ArrayList<>();

        // For example, a type equal to the playlist string fills the list with the songs of playId
        // rather than those of playlistId.
        if (type.equals(getString(R.string.recent))) {
            songs.addAll(playlistRepository.getRecentSongs(false));
        } else if (type.equals(getString(R.string.playlist))) {
            songs.addAll(playlistRepository.getPlaylistSongs(playId, false));
        } else if (type.equals(getString(R.string.edit))) {
            // In edit mode the caller passes the songs to choose from as a serializable extra, and
            // the button text becomes remove; the click handler branches on the same type check.
            songs.addAll((ArrayList<Song>) getIntent().getSerializableExtra("array"));
            addButton.setText(getString(R.string.remove));
        } else {
            // Any other type copies the shared all-songs list into this activity's own ArrayList,
            // so the adapter holds the local list and not the shared one.
            songs.addAll(PlaybackState.allSongs);
        }

        recyclerView = findViewById(R.id.rv_select);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        adapter = new SongSelectAdapter(SelectSongActivity.this, songs, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The title is rebuilt from the adapter's count after every tap; with three rows
                // ticked it reads "3 " followed by the selected text.
                getSupportActionBar().setTitle(adapter.getSelectedCount() + " " + getString(R.string.selected));

            }

            @Override
            public void onDataChanged() {

            }
        }, "");

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Song> list = adapter.getSelectedSongs();

                // With nothing selected the screen stays open and only shows a toast.
                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        // Edit mode removes each song by its id; every other mode adds the whole
                        // Song object to playlistId.
                        if (!type.equals(getString(R.string.edit))) {
                            playlistRepository.addSongToPlaylist(list.get(i), playlistId, false);
                        } else {
                            playlistRepository.removeSongFromPlaylist(list.get(i).getId(), playlistId, false);
                        }
                    }
                    // finish runs only after every selected song has been handled, so the screen
                    // closes once per button press.
                    finish();
                } else {
                    Toast.makeText(SelectSongActivity.this, getString(R.string.select_song), Toast.LENGTH_SHORT).show();
                }
            }
        });

        recyclerView.setAdapter(adapter);
        // This is called once, because the list does not change after onCreate, so the empty state
        // is decided a single time.
        updateEmptyState();
    }


    /**
     * Shows the list when it has songs; otherwise it clears the empty container, inflates the
     * no-data layout into it and hides that layout's retry button, because this screen has nothing
     * to reload.
     */
    private void updateEmptyState() {
        if (songs.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_err_nodata, null);
            ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_songs_found));
            view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(view);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_checkbox, menu);
        MenuItem item = menu.findItem(R.id.menu_cb);
        // The select-all checkbox is the menu item's action view. The menu is built after
        // onCreate, so the adapter already exists when this listener fires.
        selectAllBox = (CheckBox) item.getActionView();
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // selectAll ticks or clears every row, and the title then reads the new count, for
                // example 0 after unticking.
                adapter.selectAll(isChecked);
                getSupportActionBar().setTitle(adapter.getSelectedCount() + " " + getString(R.string.selected));
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
