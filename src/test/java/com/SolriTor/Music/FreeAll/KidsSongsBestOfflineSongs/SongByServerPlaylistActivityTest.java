/*
 * Tests the server-playlist screen against the HTTP server that TestHost starts, and holds the
 * static helpers that SongByMyPlaylistActivityTest uses too. A test opens the screen with a
 * PlaylistItem extra and waits on the header count as the songs come in. list() lays the
 * RecyclerView out so that rows get view holders, and tapAndPlay, panel and startedService run the
 * started PlayerService by hand. They then read the URL from the static PlayerService.player, so
 * playback can be checked without a real service start.
 */
package com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.item.PlaylistItem;
import app.item.Song;
import app.utils.PlaylistRepository;

@RunWith(RobolectricTestRunner.class)
public class SongByServerPlaylistActivityTest {

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    private SongByServerPlaylistActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongByServerPlaylistActivity.class);
        // The id picks the server playlist: in these tests "2" gives 9 songs, and "3" gives 11
        // over more than one page.
        intent.putExtra("item", new PlaylistItem(id, "Sing Along", "http://localhost/img/p.png"));
        return Robolectric.buildActivity(SongByServerPlaylistActivity.class, intent).setup().get();
    }

    static RecyclerView list(BaseActivity activity) {
        return list(activity, 2000);
    }

    /** Lays the list out in a view of that height, as the screen would. */
    static RecyclerView list(BaseActivity activity, int height) {
        RecyclerView list = activity.findViewById(R.id.rv_song_by_playlist);
        // Measures and lays out the list 480 pixels wide at the given height so that RecyclerView
        // binds the rows that fit; without this, findViewHolderForAdapterPosition finds no rows,
        // and a short height such as 300 leaves later rows off screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height);
        return list;
    }

    static String message(BaseActivity activity) {
        View empty = activity.findViewById(R.id.fl_empty);
        // Null whenever the empty layout is hidden, so assertNull(message(...)) checks that no
        // error shows.
        return empty.getVisibility() == View.VISIBLE ? String.valueOf(((TextView) empty.findViewById(R.id.tv_empty_msg)).getText()) : null;
    }

    /** Taps a row, runs the started PlayerService as Android would, and returns its player's URL. */
    static String tapAndPlay(BaseActivity activity, int row) {
        list(activity).findViewHolderForAdapterPosition(row).itemView.performClick();
        return startedService("action.ACTION_PLAY");
    }

    static String startedService(String action) {
        // Takes the next service the app started, checks its action, and runs PlayerService on it
        // with flags 0 and start id 1, as the system would; the URL is read from the current media
        // item of the static player.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(action, started.getAction());
        Robolectric.buildService(PlayerService.class, started).create().startCommand(0, 1);
        return PlayerService.player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    static String panel(BaseActivity activity, int button, String action) {
        activity.findViewById(button).performClick();
        return startedService(action);
    }

    static String panelTitle(BaseActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_panel_title)).getText().toString();
    }

    static String count(BaseActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_playlist_no_song)).getText().toString();
    }

    @Test
    public void listsPagesUntilAnEmptyPage() throws Exception {
        SongByServerPlaylistActivity activity = open("3");
        TestHost.waitFor(() -> count(activity).equals("10 Songs"));
        RecyclerView.Adapter<?> adapter = list(activity).getAdapter();
        TestHost.waitFor(() -> count(activity).equals("11 Songs"));
        // The first page shows 10 songs and the next adds one more into the same adapter, so pages
        // are appended rather than swapped in.
        assertSame(adapter, list(activity).getAdapter());
        // Laying out again reaches the end of the list, which lets the screen ask for more until
        // noMoreSongs is set.
        list(activity);
        TestHost.waitFor(() -> activity.noMoreSongs);
        RecyclerView rows = list(activity);
        assertEquals(11, rows.getAdapter().getItemCount());
        assertEquals("Ten Little Fingers", ((TextView) rows.findViewHolderForAdapterPosition(10).itemView
                .findViewById(R.id.tv_row_title)).getText().toString());
    }

    @Test
    public void errorsShowTheirLayoutAndRetryLoads() throws Exception {
        // With no network the empty layout shows the internet error; next the network is back but
        // the server is stopped, so a retry shows the server error; after start(), a retry loads
        // all 9 songs and hides the empty layout.
        TestHost.network(false);
        SongByServerPlaylistActivity activity = open("2");
        assertEquals(activity.getString(R.string.err_internet_not_conn), message(activity));
        TestHost.network(true);
        TestHost.stop();
        activity.findViewById(R.id.btn_empty_try).performClick();
        TestHost.waitFor(() -> activity.getString(R.string.err_server).equals(message(activity)));
        TestHost.start();
        activity.findViewById(R.id.btn_empty_try).performClick();
        TestHost.waitFor(() -> count(activity).equals("9 Songs"));
        assertNull(message(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rv_song_by_playlist).getVisibility());
    }

    @Test
    public void searchFiltersTheRows() throws Exception {
        SongByServerPlaylistActivity activity = open("2");
        TestHost.waitFor(() -> count(activity).equals("9 Songs") && activity.searchView != null);
        activity.searchView.setIconified(false);
        activity.searchView.setQuery("the", false);
        // Only two of the nine titles contain "the", and The Wheels on the Bus comes first.
        TestHost.waitFor(() -> list(activity).getAdapter().getItemCount() == 2);
        assertEquals("The Wheels on the Bus", ((TextView) list(activity).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_row_title)).getText().toString());
    }

    @Test
    public void aTapPlaysTheSongUntilStopAndKeepsItInRecent() throws Exception {
        SongByServerPlaylistActivity activity = open("2");
        TestHost.waitFor(() -> count(activity).equals("9 Songs"));
        Song song = activity.songs.get(2);
        assertEquals(song.getUrl(), tapAndPlay(activity, 2));
        assertTrue(PlayerService.player.getPlayWhenReady());
        assertEquals(song.getTitle(), panelTitle(activity));
        Intent stop = new Intent(activity, PlayerService.class).setAction("action.ACTION_STOP");
        // A stop action, run through a new service with start id 2, releases and clears the static
        // player, and the played song becomes the first recent song.
        Robolectric.buildService(PlayerService.class, stop).create().startCommand(0, 2);
        assertNull(PlayerService.player);
        assertEquals(song.getId(), new PlaylistRepository(activity).getRecentSongs(true).get(0).getId());
    }

    @Test
    public void panelButtonsMoveThroughTheQueueAndPause() throws Exception {
        SongByServerPlaylistActivity activity = open("2");
        TestHost.waitFor(() -> count(activity).equals("9 Songs"));
        Song first = activity.songs.get(0), last = activity.songs.get(8);
        // From the last song (index 8), next wraps round to the first and previous wraps back to
        // the last.
        tapAndPlay(activity, 8);
        assertEquals(first.getUrl(), panel(activity, R.id.iv_panel_next, "action.ACTION_NEXT"));
        assertEquals(first.getTitle(), panelTitle(activity));
        assertEquals(last.getUrl(), panel(activity, R.id.iv_panel_previous, "action.ACTION_PREVIOUS"));
        assertEquals(last.getTitle(), panelTitle(activity));
        TextView play = activity.findViewById(R.id.iv_panel_play);
        // While playing, the button reads Pause; toggling pauses the player and the label becomes
        // Play.
        assertEquals("Pause", play.getText().toString());
        panel(activity, R.id.iv_panel_play, "action.ACTION_TOGGLE");
        assertFalse(PlayerService.player.getPlayWhenReady());
        assertEquals("Play", play.getText().toString());
    }

    @Test
    public void pagesAgainWhenTheNetworkReturnsAfterASongChange() throws Exception {
        // The song change arrives before the screen exists and its first load is held; the network
        // goes off before that held load is released.
        TestHost.songChanged();
        TestHost.hold();
        SongByServerPlaylistActivity activity = open("3");
        assertTrue(TestHost.songChangeTaken());
        TestHost.network(false);
        TestHost.release();
        TestHost.waitFor(() -> count(activity).equals("10 Songs"));
        // A list 300 high scrolled to row 9 reaches the end, but with no network the count stays
        // at 10; waitFor with a true condition only idles the looper once.
        RecyclerView rows = list(activity, 300);
        rows.scrollToPosition(9);
        list(activity, 300);
        TestHost.waitFor(() -> true);
        assertEquals(10, rows.getAdapter().getItemCount());
        TestHost.network(true);
        // With the network back, a small scroll makes the screen load the next page, bringing the
        // count to 11.
        TestHost.nudge(rows);
        TestHost.waitFor(() -> count(activity).equals("11 Songs"));
    }
}
