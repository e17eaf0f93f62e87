/*
 * Robolectric tests for the screen that picks songs and adds them to a playlist. setUp adds the
 * library, loads every song into PlaybackState through PlayerController and creates the playlist
 * "Car", which the tests address as id "1". open builds the activity with a type and that pid,
 * then runs the main looper so rows exist. row and ticked run the looper again before reading, so
 * a checkbox shows the effect of the last click.
 */
package com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.utils.PlaybackState;
import app.utils.PlayerController;
import app.utils.PlaylistRepository;

@RunWith(RobolectricTestRunner.class)
public class SelectSongActivityTest {
    PlaylistRepository repo;
    SelectSongActivity activity;
    RecyclerView rows;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp().addLibrary();
        new PlayerController(RuntimeEnvironment.getApplication()).loadAllSongs();
        repo = new PlaylistRepository(RuntimeEnvironment.getApplication());
        repo.addPlaylist("Car", false);
    }

    void open(int type) {
        // The type extra carries the string text of the resource, not the resource id.
        Intent intent = new Intent().putExtra("type", RuntimeEnvironment.getApplication().getString(type)).putExtra("pid", "1");
        activity = Robolectric.buildActivity(SelectSongActivity.class, intent).setup().get();
        // Runs pending main-thread work so the adapter has bound its rows before the tests read
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        rows = activity.findViewById(R.id.rv_select);
    }

    String title() {
        return ((Toolbar) activity.findViewById(R.id.toolbar_select)).getTitle().toString();
    }

    View row(int pos) {
        // Idles again so rows rebound by a preceding click are current when read.
        shadowOf(Looper.getMainLooper()).idle();
        return rows.findViewHolderForAdapterPosition(pos).itemView;
    }

    boolean ticked(int pos) {
        return ((CheckBox) row(pos).findViewById(R.id.cb_row)).isChecked();
    }

    @Test
    public void selectAllTicksEveryRowAndTheTitleCountsThem() {
        open(R.string.all_songs);
        Toolbar toolbar = activity.findViewById(R.id.toolbar_select);
        // The select-all checkbox is the action view of the toolbar menu item, so it is clicked
        // directly.
        CheckBox all = (CheckBox) toolbar.getMenu().findItem(R.id.menu_cb).getActionView();
        assertEquals("0 selected", title());
        all.performClick();
        assertEquals("3 selected", title());
        assertTrue(ticked(0) && ticked(1) && ticked(2));
        all.performClick();
        assertEquals("0 selected", title());
        assertFalse(ticked(0) || ticked(2));
        // Selecting all again gives 3, and clicking row 1 unticks it, giving "2 selected" with
        // rows 0 and 2 still ticked.
        all.performClick();
        row(1).performClick();
        assertEquals("2 selected", title());
        assertFalse(ticked(1));
        // Adding stores the two ticked songs in row order and finishes the screen, so the
        // playlist's second song is "Clap" from row 2.
        activity.findViewById(R.id.tv_select_add).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(2, repo.getPlaylistSongs("1", false).size());
        assertEquals("Clap", repo.getPlaylistSongs("1", false).get(1).getTitle());
    }

    @Test
    public void buttonWithNothingTickedShowsTheToastAndStays() {
        // Two recent songs are stored with different flags; the recent list then shows only one
        // row, the one stored with false.
        repo.addToRecent(PlaybackState.allSongs.get(2), false);
        repo.addToRecent(PlaybackState.allSongs.get(1), true);
        open(R.string.recent);
        assertEquals(1, rows.getAdapter().getItemCount());
        // Nothing is ticked, so the add button must show the select-song toast, keep the screen
        // open and store nothing.
        activity.findViewById(R.id.tv_select_add).performClick();
        assertEquals(activity.getString(R.string.select_song), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(repo.getPlaylistSongs("1", false).isEmpty());
    }
}
