/*
 * Robolectric tests that open the offline music screen over a song library set up through
 * TestHost, switch among its four tabs, and check what each tab lists and what a tap on a row
 * starts. The helpers tab, title and touch select a tab, read a row's title and tap a row. Each
 * test then checks the activities and services the application recorded, or the static fields of
 * PlaybackState that a song tap fills. setUp builds a fresh activity before every test, and the
 * last test rebuilds it after changing the starting state.
 */
package com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.item.Playlist;
import app.utils.PlaybackState;
import app.utils.PlaylistRepository;

@RunWith(RobolectricTestRunner.class)
public class OfflineMusicActivityTest {
    /**
     * Built in setUp for each test; the last test replaces it with one built after a song change.
     */
    OfflineMusicActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, so the tabs list this library; the counts and titles
        // asserted below (three songs, two albums, two artists) come from it.
        TestHost.setUp().addLibrary();
        activity = Robolectric.buildActivity(OfflineMusicActivity.class).setup().get();
    }

    /** Shows tab i and waits until its list holds n rows. */
    RecyclerView tab(int i, int id, int n) throws Exception {
        ((TabLayout) activity.findViewById(R.id.tabs_offline)).getTabAt(i).select();
        RecyclerView list = activity.findViewById(id);
        // getChildCount counts laid-out row views, not adapter items, so this wait also ensures
        // findViewHolderForAdapterPosition has a holder for the rows read afterwards; with n of 0
        // it only waits for an adapter and an empty list.
        TestHost.waitFor(() -> list.getAdapter() != null && list.getChildCount() == n);
        return list;
    }

    /**
     * Throws NullPointerException if no view holder exists at pos, so callers wait for the row to
     * be laid out first.
     */
    static String title(RecyclerView list, int pos) {
        return ((TextView) list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.tv_row_title)).getText().toString();
    }

    /** A finger tap on a row (grid taps go through a touch listener). */
    static void touch(RecyclerView list, int pos) {
        View row = list.findViewHolderForAdapterPosition(pos).itemView;
        // Row bounds are relative to the list, so this is the row's centre in the list's own
        // coordinates; a row at left 0 and width 200 gives x = 100.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t and the up comes 50 ms later, so the list sees one
        // short press and release at the same point.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    Intent started() {
        // Each call removes one recorded start from the queue and returns null when none is left,
        // so a test reads each started activity once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void songsTabListsDeviceSongsAndTapPlaysThemOffline() throws Exception {
        // Set to true first so the later assertFalse proves the tap switched playback to offline.
        PlaybackState.isOnline = true;
        RecyclerView list = tab(0, R.id.rv_song_by_cat, 3);
        assertEquals("Abc", title(list, 0));
        assertEquals("Clap", title(list, 2));
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The tap starts the player service with the play action instead of starting an activity.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("action.ACTION_PLAY", service.getAction());
        assertEquals(PlayerService.class.getName(), service.getComponent().getClassName());
        assertFalse(PlaybackState.isOnline);
        // List equality compares elements, so the play queue must hold the whole song list, and
        // position 2 is the tapped third row.
        assertEquals(PlaybackState.allSongs, PlaybackState.playQueue);
        assertEquals(2, PlaybackState.playPosition);
        assertEquals("/sdcard/Music/clap.mp3", PlaybackState.playQueue.get(2).getUrl());
        assertEquals("2:05", PlaybackState.playQueue.get(2).getDuration());
    }

    @Test
    public void albumTapOpensAndPlaysOnlyThatAlbum() throws Exception {
        RecyclerView list = tab(1, R.id.rv_albums, 2);
        assertEquals("Farm", title(list, 0));
        // Position 1 is the second album, "School", since position 0 is "Farm".
        touch(list, 1);
        Intent intent = started();
        assertEquals(SongByOfflineActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("School", intent.getStringExtra("name"));
        // Built from the recorded intent so it receives the same extras the album tap set.
        SongByOfflineActivity songs = Robolectric.buildActivity(SongByOfflineActivity.class, intent).setup().get();
        RecyclerView rows = songs.findViewById(R.id.rv_song_by_cat);
        assertEquals(2, rows.getAdapter().getItemCount());
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Only the album's two songs are queued, not all three from the library, and the tapped
        // second row is the one playing.
        assertEquals(2, PlaybackState.playQueue.size());
        assertEquals("Clap", PlaybackState.playQueue.get(PlaybackState.playPosition).getTitle());
        assertEquals("action.ACTION_PLAY", shadowOf(songs).getNextStartedService().getAction());
    }

    @Test
    public void artistTapOpensThatArtistsSongs() throws Exception {
        RecyclerView list = tab(2, R.id.rv_cat, 2);
        assertEquals("Ben", title(list, 1));
        touch(list, 0);
        Intent intent = started();
        // Position 0 is the first artist, "Anna"; the rows below are that artist's two songs.
        assertEquals("Anna", intent.getStringExtra("name"));
        SongByOfflineActivity songs = Robolectric.buildActivity(SongByOfflineActivity.class, intent).setup().get();
        RecyclerView rows = songs.findViewById(R.id.rv_song_by_cat);
        assertEquals("Bingo", title(rows, 0));
        assertEquals("Clap", title(rows, 1));
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void playlistsTabAddsRefusesBlankAndOpens() throws Exception {
        // Added with the flag true before the tab is shown; the tab still waits for 0 rows, so a
        // playlist added this way is not listed on the offline tab.
        new PlaylistRepository(activity).addPlaylist("Online one", true);
        RecyclerView list = tab(3, R.id.rv_myplaylist, 0);
        activity.findViewById(R.id.button_add_myplaylist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.et_dialog_addplay);
        // A name of only spaces must be refused: the dialog stays open and the list stays empty.
        name.setText("  ");
        dialog.findViewById(R.id.button_addplay_add).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(0, list.getAdapter().getItemCount());
        name.setText("Car");
        dialog.findViewById(R.id.button_addplay_add).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.playlist_added), ShadowToast.getTextOfLatestToast());
        // The new row may be laid out only after the click returns, so wait for it before reading
        // its title.
        TestHost.waitFor(() -> list.getChildCount() == 1);
        assertEquals("Car", title(list, 0));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = started();
        assertEquals(SongByOFFPlaylistActivity.class.getName(), intent.getComponent().getClassName());
        // The tapped playlist travels as a serializable extra under "item".
        assertEquals("Car", ((Playlist) intent.getSerializableExtra("item")).getName());
    }

    @Test
    public void aSongChangeBeforeTheSongsAreReadOrNoMediaStoreBreaksNoTab() throws Exception {
        TestHost.setUp().addLibrary(); // the library of setUp no longer listens
        // The song change is raised before the new activity exists; songChangeTaken then confirms
        // it was taken, and the songs tab must still list all three rows.
        TestHost.songChanged();
        activity = Robolectric.buildActivity(OfflineMusicActivity.class).setup().get();
        assertTrue(TestHost.songChangeTaken());
        assertEquals("Abc", title(tab(0, R.id.rv_song_by_cat, 3), 0));
        // Registers no provider for the media authority, so the artists tab finds no data and must
        // show its empty message instead of failing.
        ShadowContentResolver.registerProviderInternal("media", null);
        // The empty message view sits in the list's parent, not inside the list.
        View artists = (View) tab(2, R.id.rv_cat, 0).getParent();
        assertEquals(activity.getString(R.string.err_no_artist_found),
                ((TextView) artists.findViewById(R.id.tv_empty_msg)).getText().toString());
    }
}
