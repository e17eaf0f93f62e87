/*
 * Drives MainActivity's dashboard through its bottom bar, search box and list taps under
 * Robolectric, with TestHost serving the server replies and DeviceMedia standing in for the device
 * songs. Helpers launch the app, read row titles straight from a list's adapter, and tap rows
 * either as real touches or as performClick. After a tap, the tests check the activity or service
 * intent it started and the shared PlaybackState. Several tests also pause replies, take the
 * network away or stop the server, to check paging, retries and out-of-order replies.
 */
package com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.dashboard.SearchResultsFragment;
import app.item.Song;
import app.utils.PlaybackState;
import app.utils.PlaylistRepository;

@RunWith(RobolectricTestRunner.class)
public class MainActivityDashboardTest {
    /**
     * The in-memory MediaStore from TestHost.setUp. Tests add device songs to it before they
     * launch the activity.
     */
    private DeviceMedia media;

    @Before
    public void setUp() throws Exception {
        media = TestHost.setUp();
    }

    private static MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /** Launches and waits for the start-up fetch and the Home banners. */
    private static MainActivity start() throws Exception {
        MainActivity activity = launch();
        // Start-up counts as done when the loading view is gone and the Home banner list holds
        // exactly two rows.
        TestHost.waitFor(() -> activity.loadingView.getVisibility() == View.GONE
                && ((RecyclerView) activity.findViewById(R.id.rv_home_banner)).getChildCount() == 2);
        return activity;
    }

    /** Bottom bar children: Home, Recent, centre button, Categories, Latest. */
    private static void bar(MainActivity activity, int child) {
        ((ViewGroup) activity.findViewById(R.id.space)).getChildAt(child).performClick();
    }

    /** Waits until the list holds n rows, none of them the loading row, and returns their titles. */
    private static List<String> rows(MainActivity activity, int id, int n) throws Exception {
        TestHost.waitFor(() -> {
            RecyclerView list = activity.findViewById(id);
            RecyclerView.Adapter<?> a = list == null ? null : list.getAdapter();
            // Only the last row's view type is checked. Type 0 there means the list no longer ends
            // in a loading row, so a page still in flight does not pass.
            return a != null && a.getItemCount() == n && a.getItemViewType(n - 1) == 0;
        });
        RecyclerView list = activity.findViewById(id);
        RecyclerView.Adapter a = list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Builds and binds a fresh holder for each position, so titles of rows scrolled off
            // screen are read too, not just the rows on screen.
            RecyclerView.ViewHolder holder = a.createViewHolder(list, 0);
            a.bindViewHolder(holder, i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.tv_row_title)).getText().toString());
        }
        return titles;
    }

    private static void scrollTo(MainActivity activity, int id, int pos) throws Exception {
        ((RecyclerView) activity.findViewById(id)).scrollToPosition(pos);
        // The condition is always true, so this call only serves to give TestHost.waitFor a turn
        // after the scroll.
        TestHost.waitFor(() -> true);
    }

    /** A finger tap on a row, as RecyclerItemClickListener sees it. */
    private static void touch(MainActivity activity, int id, int pos) throws Exception {
        scrollTo(activity, id, pos);
        RecyclerView list = activity.findViewById(id);
        View row = list.findViewHolderForAdapterPosition(pos).itemView;
        // getLeft and getTop are relative to the list, and the events are sent to the list, so the
        // touch lands at the row's centre.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A DOWN and then an UP at the same point, 50 ms apart, is read as a tap. A click listener
        // set on the row's own view would not see it this way, which is why click() uses
        // performClick instead.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void click(MainActivity activity, int id, int pos) throws Exception {
        scrollTo(activity, id, pos);
        ((RecyclerView) activity.findViewById(id)).findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    private static void assertPlays(MainActivity activity, int pos, String title) {
        // Reads the next service start recorded by Robolectric. The service itself does not run
        // here, so only the intent and PlaybackState can be checked.
        Intent play = shadowOf(activity).getNextStartedService();
        assertEquals(PlayerService.class.getName(), play.getComponent().getClassName());
        assertEquals("action.ACTION_PLAY", play.getAction());
        assertTrue(PlaybackState.isOnline);
        assertEquals(pos, PlaybackState.playPosition);
        assertEquals(title, PlaybackState.playQueue.get(pos).getTitle());
    }

    private static void search(MainActivity activity, String text) {
        ((SearchView) activity.toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery(text, true);
    }

    @Test
    public void startsOnHomeWithTheServersBannersAndABannerOpensItsSongs() throws Exception {
        // One device song is added so that the start-up load of all songs ends with exactly one
        // entry, which is awaited next.
        media.addSong("Rain Song", "Mia", 1, "Songs", 2, "/sdcard/Music/rain.mp3");
        MainActivity activity = start();
        TestHost.waitFor(() -> PlaybackState.allSongs.size() == 1);
        assertEquals(Arrays.asList("Sleep Well", "Dance Along"), rows(activity, R.id.rv_home_banner, 2));
        // Taps the second banner, "Dance Along". It must open the song list with the banner type,
        // its id, its name and its nine songs, in server order.
        touch(activity, R.id.rv_home_banner, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SongByCatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(activity.getString(R.string.banner), opened.getStringExtra("type"));
        assertEquals("2", opened.getStringExtra("id"));
        assertEquals("Dance Along", opened.getStringExtra("name"));
        List<String> ids = new ArrayList<>();
        for (Song song : (ArrayList<Song>) opened.getSerializableExtra("songs")) {
            ids.add(song.getId());
        }
        assertEquals(Arrays.asList("4", "8", "9", "18", "19", "20", "21", "24", "26"), ids);
    }

    @Test
    public void homeTabComesBackAfterAnotherAndTheCentreButtonOpensTheLibrary() throws Exception {
        MainActivity activity = start();
        // Goes to Latest and loads its first page before coming back, so the check below covers
        // Home being shown again after another tab.
        bar(activity, 4);
        rows(activity, R.id.rv_latest, 10);
        bar(activity, 0);
        assertEquals(Arrays.asList("Sleep Well", "Dance Along"), rows(activity, R.id.rv_home_banner, 2));
        assertEquals(activity.getString(R.string.home), activity.getSupportActionBar().getTitle());
        bar(activity, 2);
        assertEquals(OfflineMusicActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recentTabListsTheOnlineRecentSongsAndATapPlaysThem() throws Exception {
        PlaylistRepository repository = new PlaylistRepository(RuntimeEnvironment.getApplication());
        // Three recents are stored, with the middle one marked as not online. Only the two online
        // ones should be listed, newest first, so row 1 is "Older" and plays at queue position 1.
        repository.addToRecent(song("1", "Older"), true);
        repository.addToRecent(song("2", "Device"), false);
        repository.addToRecent(song("3", "Newer"), true);
        MainActivity activity = start();
        bar(activity, 1);
        assertEquals(Arrays.asList("Newer", "Older"), rows(activity, R.id.rv_recent, 2));
        assertEquals(activity.getString(R.string.recently_played), activity.getSupportActionBar().getTitle());
        click(activity, R.id.rv_recent, 1);
        assertPlays(activity, 1, "Older");
    }

    @Test
    public void aSongPlayedFromTheStartUpPanelIsListedInRecent() throws Exception {
        MainActivity activity = start();
        String title = ((TextView) activity.findViewById(R.id.tv_panel_title)).getText().toString();
        activity.findViewById(R.id.iv_panel_play).performClick();
        Intent toggle = shadowOf(activity).getNextStartedService();
        // Robolectric only records startService, so the test builds the service from the recorded
        // toggle intent and runs the command itself. With no player yet, the toggle plays the
        // panel's song, which adds it to Recent.
        Robolectric.buildService(PlayerService.class, toggle).create().startCommand(0, 1);
        bar(activity, 1);
        assertEquals(Arrays.asList(title), rows(activity, R.id.rv_recent, 1));
    }

    @Test
    public void categoriesTabPagesTheServersCategoriesAndATapOpensOne() throws Exception {
        MainActivity activity = start();
        bar(activity, 3);
        assertEquals("Nursery Rhymes", rows(activity, R.id.rv_cat, 10).get(0));
        // Scrolling to the last of the first ten rows asks for the next page. Eleven distinct
        // names mean that page added one new category and repeated none.
        scrollTo(activity, R.id.rv_cat, 9);
        List<String> names = rows(activity, R.id.rv_cat, 11);
        assertEquals(11, new HashSet<>(names).size());
        // Row 10 is the category added by the second page. Its id "11" and name travel as extras
        // to the song list.
        touch(activity, R.id.rv_cat, 10);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SongByCatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(activity.getString(R.string.categories), opened.getStringExtra("type"));
        assertEquals("11", opened.getStringExtra("id"));
        assertEquals("Sing-alongs", opened.getStringExtra("name"));
    }

    @Test
    public void latestTabPagesNewestFirstAndATapPlays() throws Exception {
        MainActivity activity = start();
        bar(activity, 4);
        assertEquals("Five Little Ducks", rows(activity, R.id.rv_latest, 10).get(0));
        // Pages come ten at a time: 10, then 20, then 26 once the last, shorter page arrives.
        // Twenty-six distinct titles mean no page was added twice.
        scrollTo(activity, R.id.rv_latest, 9);
        rows(activity, R.id.rv_latest, 20);
        scrollTo(activity, R.id.rv_latest, 19);
        List<String> titles = rows(activity, R.id.rv_latest, 26);
        assertEquals(26, new HashSet<>(titles).size());
        assertEquals("Twinkle Twinkle Little Star", titles.get(25));
        click(activity, R.id.rv_latest, 25);
        assertPlays(activity, 25, "Twinkle Twinkle Little Star");
        // Tapping a Latest row queues every row loaded so far, all 26.
        assertEquals(26, PlaybackState.playQueue.size());
    }

    @Test
    public void searchFromHomePagesTheMatchesAndANewQueryStartsOver() throws Exception {
        MainActivity activity = start();
        search(activity, "little baby");
        assertEquals(Arrays.asList("Hush Little Baby"), rows(activity, R.id.rv_song_by_cat, 1));
        Field reachedEnd = SearchResultsFragment.class.getDeclaredField("reachedEnd");
        reachedEnd.setAccessible(true);
        Object results = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Waits until the first search has loaded its last page, so nothing of it can arrive
        // during the next query.
        TestHost.waitFor(() -> { try { return (Boolean) reachedEnd.get(results); } catch (Exception e) { throw new AssertionError(e); } });
        search(activity, "a");
        rows(activity, R.id.rv_song_by_cat, 10);
        scrollTo(activity, R.id.rv_song_by_cat, 9);
        // Seventeen results over two pages, each title containing "a", whatever its case.
        for (String title : rows(activity, R.id.rv_song_by_cat, 17)) {
            assertTrue(title, title.toLowerCase().contains("a"));
        }
        // A query sent before the reply to the one before it comes: only its own results show.
        TestHost.hold();
        search(activity, "twinkle");
        search(activity, "little baby");
        TestHost.release();
        assertEquals(Arrays.asList("Hush Little Baby"), rows(activity, R.id.rv_song_by_cat, 1));
    }

    @Test
    public void withTheServerDownTheDeviceSongsQueueAndCategoriesRetry() throws Exception {
        media.addSong("Rain Song", "Mia", 1, "Songs", 2, "/sdcard/Music/rain.mp3");
        MainActivity activity;
        // With the server stopped, start-up falls back to device songs. The server call is in a
        // try block, so the finally restarts the server even if an assertion fails.
        TestHost.stop();
        try {
            activity = launch();
            TestHost.waitFor(() -> activity.loadingView.getVisibility() == View.GONE
                    && !PlaybackState.playQueue.isEmpty() && activity.findViewById(R.id.fl_empty).isShown());
            assertEquals(activity.getString(R.string.err_server),
                    ((TextView) activity.findViewById(R.id.tv_empty_msg)).getText().toString());
            assertFalse(PlaybackState.isOnline);
            assertEquals("Rain Song", ((TextView) activity.findViewById(R.id.tv_panel_title)).getText().toString());
            bar(activity, 3);
            TestHost.waitFor(() -> activity.findViewById(R.id.rv_cat) != null);
            TestHost.waitFor(() -> activity.findViewById(R.id.tv_empty_msg) != null);
            assertEquals(activity.getString(R.string.err_server),
                    ((TextView) activity.findViewById(R.id.tv_empty_msg)).getText().toString());
        } finally {
            TestHost.start();
        }
        // The server is running again here, so pressing retry on the Categories error fills its
        // first page.
        activity.findViewById(R.id.btn_empty_try).performClick();
        assertEquals("Nursery Rhymes", rows(activity, R.id.rv_cat, 10).get(0));
    }

    @Test
    public void aSongChangeBeforeATabOrTheSearchHasLoadedBreaksNothing() throws Exception {
        new PlaylistRepository(RuntimeEnvironment.getApplication()).addToRecent(song("1", "Older"), true);
        MainActivity activity = start();
        // Each songChanged comes before the tab or search has loaded. songChangeTaken then checks
        // that the screen handled the change once its list was ready.
        TestHost.songChanged();
        search(activity, "little baby");
        assertEquals(Arrays.asList("Hush Little Baby"), rows(activity, R.id.rv_song_by_cat, 1));
        assertTrue(TestHost.songChangeTaken());
        activity.onBackPressed();
        TestHost.songChanged();
        bar(activity, 1);
        assertEquals(Arrays.asList("Older"), rows(activity, R.id.rv_recent, 1));
        assertTrue(TestHost.songChangeTaken());
        bar(activity, 0);
        TestHost.waitFor(() -> true);
        TestHost.songChanged();
        bar(activity, 4);
        rows(activity, R.id.rv_latest, 10);
        assertTrue(TestHost.songChangeTaken());
    }

    @Test
    public void categoriesPageAgainAfterALostNetworkAndAFailedPage() throws Exception {
        MainActivity activity = start();
        bar(activity, 3);
        rows(activity, R.id.rv_cat, 10);
        // With the network off, reaching the end of the first page must leave the list at ten
        // rows.
        TestHost.network(false);
        scrollTo(activity, R.id.rv_cat, 9);
        TestHost.network(true);
        RecyclerView categories = activity.findViewById(R.id.rv_cat);
        // The network is back but the server is down, so the page request fails and the list still
        // has ten rows afterwards.
        TestHost.stop();
        try {
            TestHost.nudge(categories);
            TestHost.waitFor(() -> categories.getAdapter().getItemCount() == 10);
        } finally {
            TestHost.start();
        }
        // Replies are held, so after the nudge, row 10 is the loading row. A tap on it must start
        // no activity.
        TestHost.hold();
        TestHost.nudge(categories);
        touch(activity, R.id.rv_cat, 10);
        assertNull(shadowOf(activity).getNextStartedActivity());
        TestHost.release();
        // Once the held reply is released, row 10 is the first category of the second page.
        assertEquals("Sing-alongs", rows(activity, R.id.rv_cat, 11).get(10));
    }

    @Test
    public void latestAndSearchPageAgainWhenTheNetworkReturns() throws Exception {
        MainActivity activity = start();
        search(activity, "a");
        pagesAgain(activity, R.id.rv_song_by_cat, 10, 17);
        activity.onBackPressed();
        bar(activity, 4);
        pagesAgain(activity, R.id.rv_latest, 10, 20);
    }

    /** A page of `from` rows scrolled to its end without a network, then a nudge with it back brings `to` rows. */
    private static void pagesAgain(MainActivity activity, int id, int from, int to) throws Exception {
        rows(activity, id, from);
        TestHost.network(false);
        scrollTo(activity, id, from - 1);
        TestHost.network(true);
        TestHost.nudge(activity.findViewById(id));
        rows(activity, id, to);
    }

    private static Song song(String id, String title) {
        // Only the id and the title vary between test songs. The other positional values are
        // shared fillers, and the URL points at localhost.
        return new Song(id, "1", "Rhymes", "Mia", "http://localhost/a.wav", "", "", title, "1:00", "",
                "0", "0", "0", "0");
    }
}
