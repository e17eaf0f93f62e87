/*
 * Robolectric tests for the online song list opened for a category, artist, playlist or banner.
 * songs builds the activity, checks the toolbar title matches the name extra, scrolls until every
 * page has loaded and returns the song ids in list order. Other tests cover back navigation, the
 * empty message for an empty banner, and paging again after the network comes back.
 */
package com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.adapter.FavoritesAdapter;
import app.item.Song;

@RunWith(RobolectricTestRunner.class)
public class SongByCatActivityTest {

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    static Intent intent(int type, String id, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), SongByCatActivity.class)
                .putExtra("type", RuntimeEnvironment.getApplication().getString(type))
                .putExtra("id", id).putExtra("name", name);
    }

    /** Scrolls to the end as a user would until the list holds `count` rows and no more come. */
    static void scrollAll(RecyclerView list, int count) throws Exception {
        TestHost.waitFor(() -> {
            if (list.getAdapter() != null) {
                // Scrolling to the last item each time the wait condition is checked is what asks
                // the list for its next page.
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            }
            // Done only when the item count equals count and the last item has view type 0; a row
            // of another type at the end does not count.
            return list.getAdapter() != null && list.getAdapter().getItemCount() == count
                    && list.getAdapter().getItemViewType(count - 1) == 0;
        });
        // Twenty more scroll-and-wait rounds with 20 ms sleeps give any further page time to
        // arrive; the assert below then proves no extra rows came.
        for (int i = 0; i < 20; i++) {
            list.scrollToPosition(count - 1);
            TestHost.waitFor(() -> true);
            Thread.sleep(20);
        }
        assertEquals(count, list.getAdapter().getItemCount());
    }

    static List<String> ids(RecyclerView list) {
        // The cast throws ClassCastException if the list uses another adapter type.
        FavoritesAdapter adapter = (FavoritesAdapter) list.getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Ids are collected in adapter order, so the expected lists below fix both content and
            // order.
            ids.add(adapter.getItem(i).getId());
        }
        return ids;
    }

    static List<String> songs(Intent intent, int count) throws Exception {
        SongByCatActivity activity = Robolectric.buildActivity(SongByCatActivity.class, intent).setup().get();
        assertEquals(intent.getStringExtra("name"), activity.getSupportActionBar().getTitle());
        RecyclerView list = activity.findViewById(R.id.rv_song_by_cat);
        scrollAll(list, count);
        return ids(list);
    }

    @Test
    public void listsCategoryArtistAndPlaylistPageByPage() throws Exception {
        // Category 1 gives 12 ids: the first ten then 25 and 26, so more than one page must load
        // for all of them to appear.
        assertEquals(List.of("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "25", "26"),
                songs(intent(R.string.categories, "1", "Nursery Rhymes"), 12));
        assertEquals(List.of("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "25"),
                songs(intent(R.string.artist, "1", "Mia Bell"), 11));
        assertEquals(List.of("4", "8", "9", "18", "19", "20", "21", "24", "26"),
                songs(intent(R.string.playlist, "2", "Party Time"), 9));
    }

    @Test
    public void backFromAPushReturnsToMainActivity() {
        SongByCatActivity plain = Robolectric.buildActivity(SongByCatActivity.class,
                intent(R.string.categories, "2", "Lullabies")).setup().get();
        // A plain back press only finishes the screen and starts nothing.
        plain.onBackPressed();
        assertTrue(plain.isFinishing());
        assertNull(shadowOf(plain).getNextStartedActivity());

        SongByCatActivity pushed = Robolectric.buildActivity(SongByCatActivity.class,
                intent(R.string.categories, "2", "Lullabies").putExtra("isPush", true)).setup().get();
        // With isPush set, back also starts MainActivity.
        pushed.onBackPressed();
        assertTrue(pushed.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(pushed).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyBannerSaysItHasNoSongs() {
        SongByCatActivity activity = Robolectric.buildActivity(SongByCatActivity.class,
                intent(R.string.banner, "1", "Sleep Well").putExtra("songs", new ArrayList<Song>())).setup().get();
        assertEquals(activity.getString(R.string.err_no_songs_found),
                ((TextView) activity.findViewById(R.id.tv_empty_msg)).getText().toString());
    }

    @Test
    public void pagesAgainWhenTheNetworkReturnsAfterASongChange() throws Exception {
        // The song change and hold come before the activity is built, and the network is turned
        // off before release, so loading resumes with no network.
        TestHost.songChanged();
        TestHost.hold();
        SongByCatActivity activity = Robolectric.buildActivity(SongByCatActivity.class,
                intent(R.string.categories, "1", "Nursery Rhymes")).setup().get();
        assertTrue(TestHost.songChangeTaken());
        TestHost.network(false);
        TestHost.release();
        RecyclerView list = activity.findViewById(R.id.rv_song_by_cat);
        // Only the first page of ten is present while the network is off.
        TestHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        // Scrolling to the tenth row with no network loads nothing more.
        list.scrollToPosition(9);
        TestHost.waitFor(() -> true);
        TestHost.network(true);
        TestHost.nudge(list);
        // Once the network returns and the list is nudged, the remaining two songs arrive, giving
        // 12.
        TestHost.waitFor(() -> list.getAdapter().getItemCount() == 12);
    }
}
