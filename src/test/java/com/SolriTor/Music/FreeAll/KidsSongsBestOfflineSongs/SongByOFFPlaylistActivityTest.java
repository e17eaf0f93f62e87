/*
 * Exercises the offline-playlist screen through Robolectric. setUp loads the device library into
 * PlaybackState.allSongs and builds three playlists from it. open() reaches a playlist the way a
 * user does, through the Playlists tab of OfflineMusicActivity, and keeps the controller so a test
 * can pause and resume the screen to make it reload. The tests then drive the delete, edit,
 * add-from-playlist and add-to-queue buttons and the dialogs and screens these start. They check
 * both the repository and the shared PlaybackState queue, which TestHost.setUp clears before each
 * test.
 */
package com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.item.Song;
import app.utils.PlaybackState;
import app.utils.PlayerController;
import app.utils.PlaylistRepository;

@RunWith(RobolectricTestRunner.class)
public class SongByOFFPlaylistActivityTest {
    PlaylistRepository repo;
    ActivityController<SongByOFFPlaylistActivity> controller;
    SongByOFFPlaylistActivity activity;

    /** Device songs Abc, Bingo, Clap; offline playlists Car (1: Abc, Clap), Bus (2: Abc, Bingo), Empty (3). */
    @Before
    public void setUp() throws Exception {
        // loadAllSongs must run before add(), which reads songs by index from
        // PlaybackState.allSongs.
        TestHost.setUp().addLibrary();
        new PlayerController(RuntimeEnvironment.getApplication()).loadAllSongs();
        repo = new PlaylistRepository(RuntimeEnvironment.getApplication());
        // Created in this order, the playlists get ids 1, 2 and 3, which add(), titles() and
        // open() rely on.
        for (String name : new String[]{"Car", "Bus", "Empty"}) {
            repo.addPlaylist(name, false);
        }
        // Indexes 0 and 2 are Abc and Clap, so Car holds Abc and Clap, and the next line gives Bus
        // Abc and Bingo.
        add("1", 0, 2);
        add("2", 0, 1);
    }

    void add(String pid, int... songs) {
        for (int i : songs) {
            repo.addSongToPlaylist(PlaybackState.allSongs.get(i), pid, false);
        }
    }

    String titles(String pid) {
        // Gives the titles in playlist order in List.toString form, e.g. "[Abc, Clap]" for
        // playlist 1.
        return names(repo.getPlaylistSongs(pid, false));
    }

    /** Opens the playlist from the library's Playlists tab. */
    RecyclerView open(String pid, int rows) throws Exception {
        OfflineMusicActivity library = Robolectric.buildActivity(OfflineMusicActivity.class).setup().get();
        ((TabLayout) library.findViewById(R.id.tabs_offline)).getTabAt(3).select();
        RecyclerView playlists = library.findViewById(R.id.rv_myplaylist);
        // Waits until position 2 is bound, so all three playlist rows are on screen before one is
        // clicked.
        TestHost.waitFor(() -> playlists.findViewHolderForAdapterPosition(2) != null);
        // The id minus one is the row: "1" clicks row 0, which is Car.
        playlists.findViewHolderForAdapterPosition(Integer.parseInt(pid) - 1).itemView.performClick();
        // The screen is built from the intent the library started, not from a hand-made one, so it
        // gets exactly the playlist extra the library sends.
        controller = Robolectric.buildActivity(SongByOFFPlaylistActivity.class, shadowOf(library).getNextStartedActivity()).setup();
        activity = controller.get();
        return shown(rows);
    }

    RecyclerView shown(int rows) throws Exception {
        RecyclerView list = activity.findViewById(R.id.rv_song_by_playlist);
        // Waits until the adapter exists and holds exactly rows items, then checks that the header
        // shows the same number, e.g. "2 Songs".
        TestHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        assertEquals(rows + " Songs", ((TextView) activity.findViewById(R.id.tv_playlist_no_song)).getText().toString());
        return list;
    }

    /** Clicks a header button and returns the screen it starts. */
    Intent click(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling the main looper runs the work that the button's handler posts before the caller
        // checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapPlaysThePlaylistAsTheOfflineQueue() throws Exception {
        // Set first so the test can show that a tap switches the queue to offline.
        PlaybackState.isOnline = true;
        RecyclerView list = open("1", 2);
        TestHost.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        // Row 1 of Car is Clap: the whole playlist becomes the queue and playPosition points at
        // Clap.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("action.ACTION_PLAY", shadowOf(activity).getNextStartedService().getAction());
        assertFalse(PlaybackState.isOnline);
        assertEquals(titles("1"), names(PlaybackState.playQueue));
        assertEquals("Clap", PlaybackState.playQueue.get(PlaybackState.playPosition).getTitle());
    }

    @Test
    public void deleteAsksThenRemovesThisPlaylist() throws Exception {
        open("1", 2);
        activity.findViewById(R.id.ll_delete).performClick();
        // Cancel keeps all three playlists and leaves the screen open.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, repo.loadPlaylists(false).size());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.ll_delete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // With Car gone, Bus is first of the two left, and reading Car's songs gives an empty
        // list.
        assertEquals("Bus", repo.loadPlaylists(false).get(0).getName());
        assertEquals(2, repo.loadPlaylists(false).size());
        assertEquals("[]", titles("1"));
    }

    @Test
    public void editRemovesTheTickedSongsFromThisPlaylistOnly() throws Exception {
        open("1", 2);
        Intent edit = click(R.id.ll_edit);
        SelectSongActivity select = Robolectric.buildActivity(SelectSongActivity.class, edit).setup().get();
        // Opened from edit, the select screen's button shows the remove label and the screen lists
        // Car's two songs.
        assertEquals(activity.getString(R.string.remove), ((TextView) select.findViewById(R.id.tv_select_add)).getText());
        RecyclerView rows = select.findViewById(R.id.rv_select);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Ticking row 0 (Abc) and pressing the button removes Abc from Car only; Bus still holds
        // its own Abc.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        select.findViewById(R.id.tv_select_add).performClick();
        assertTrue(select.isFinishing());
        assertEquals("[Clap]", titles("1"));
        assertEquals("[Abc, Bingo]", titles("2"));
        // Pausing and resuming makes the screen read the changed playlist again, now one song.
        controller.pause().resume();
        shown(1);
    }

    @Test
    public void addSongsFromAnotherPlaylistThroughAdd2AndSelect() throws Exception {
        open("3", 0);
        // The empty playlist shows the empty layout, and adding it to the queue only shows a toast
        // and leaves the queue empty.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_empty).getVisibility());
        activity.findViewById(R.id.ll_addQueue).performClick();
        assertEquals(activity.getString(R.string.no_songs_to_add_queue), ShadowToast.getTextOfLatestToast());
        assertTrue(PlaybackState.playQueue.isEmpty());

        Add2OfflinePlaylistActivity source = Robolectric.buildActivity(Add2OfflinePlaylistActivity.class,
                click(R.id.ll_add_2_offplay)).setup().get();
        ListView choices = source.findViewById(R.id.lv_add2);
        // The picker lists four entries with Bus at position 3; a click on Bus finishes the picker
        // and starts the select screen for Bus's songs.
        assertEquals(4, choices.getCount());
        assertEquals("Bus", choices.getItemAtPosition(3));
        shadowOf(choices).performItemClick(3);
        assertTrue(source.isFinishing());
        SelectSongActivity select = Robolectric.buildActivity(SelectSongActivity.class,
                shadowOf(source).getNextStartedActivity()).setup().get();
        RecyclerView rows = select.findViewById(R.id.rv_select);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Row 1 of Bus is Bingo, so ticking it and pressing the button adds Bingo to playlist 3.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        select.findViewById(R.id.tv_select_add).performClick();
        assertTrue(select.isFinishing());
        assertEquals("[Bingo]", titles("3"));
        controller.pause().resume();
        shown(1);
    }

    @Test
    public void addToQueueAppendsOrAsksFirstWhileTheQueueIsOnline() throws Exception {
        open("1", 2);
        // The queue holds Bingo and is offline, so adding Car appends without a dialog, giving
        // Bingo, Abc, Clap.
        PlaybackState.playQueue.add(PlaybackState.allSongs.get(1));
        activity.findViewById(R.id.ll_addQueue).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("[Bingo, Abc, Clap]", names(PlaybackState.playQueue));
        assertEquals(activity.getString(R.string.queue_updated), ShadowToast.getTextOfLatestToast());

        PlaybackState.isOnline = true;
        // This trims the queue back to Bingo; with isOnline now true, the click asks first, and
        // the queue keeps its one song until the dialog is answered.
        PlaybackState.playQueue.subList(1, 3).clear();
        activity.findViewById(R.id.ll_addQueue).performClick();
        assertEquals(1, PlaybackState.playQueue.size());
        // Confirming replaces the queue with Car's songs from position 0, turns the queue offline
        // and starts playback.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[Abc, Clap]", names(PlaybackState.playQueue));
        assertEquals(0, PlaybackState.playPosition);
        assertFalse(PlaybackState.isOnline);
        assertEquals("action.ACTION_PLAY", shadowOf(activity).getNextStartedService().getAction());
    }

    static String names(ArrayList<Song> songs) {
        // Titles are collected in list order and returned in List.toString form, e.g. "[Bingo,
        // Abc, Clap]".
        ArrayList<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.getTitle());
        }
        return titles.toString();
    }

    @Test
    public void aSongChangeBeforeTheSongsAreReadBreaksNothing() throws Exception {
        // The song change is posted as a sticky event before the screen exists, and hold() keeps
        // the song load from running, so the screen gets the event while it has no songs.
        TestHost.songChanged();
        TestHost.hold();
        // loadPlaylists(false).get(0) is Car, opened here directly by intent rather than through
        // the library.
        activity = Robolectric.buildActivity(SongByOFFPlaylistActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SongByOFFPlaylistActivity.class).putExtra("item", repo.loadPlaylists(false).get(0))).setup().get();
        // The handler ran through and removed the event while the list was still empty; once the
        // held load runs, the list still shows Car's two songs.
        assertTrue(TestHost.songChangeTaken());
        TestHost.release();
        shown(2);
    }
}
