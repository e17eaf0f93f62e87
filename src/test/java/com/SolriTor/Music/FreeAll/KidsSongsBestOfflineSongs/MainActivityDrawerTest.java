/*
 * Drives MainActivity's navigation drawer and back handling under Robolectric, with TestHost and
 * DeviceMedia standing in for the server and the device songs. Each drawer choice goes through the
 * menu's identifier action, and the opened section is then found as a fragment tagged with its
 * title string. Taps are real touch events sent to a root view, so anything covering the target
 * receives them. Other tests cover the storage permission, interstitial timing, the order in which
 * back closes things, offline start, and paging after network loss.
 */
package com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs;

import static com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.SongByCatActivityTest.ids;
import static com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.SongByCatActivityTest.scrollAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import app.item.Playlist;
import app.dashboard.AlbumsFragment;
import app.item.Song;
import app.utils.PlaybackState;
import app.utils.PlaylistRepository;

@RunWith(RobolectricTestRunner.class)
public class MainActivityDrawerTest {
    private DeviceMedia media;
    /**
     * Set by start() and used by every helper, so start() must run before any of them.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        media = TestHost.setUp();
    }

    private MainActivity start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    private void choose(int id) throws Exception {
        activity.navigationView.getMenu().performIdentifierAction(id, 0);
        // The condition is always true, so this only gives TestHost.waitFor a turn after the menu
        // action.
        TestHost.waitFor(() -> true);
    }

    private String title() {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    private <T extends View> T inSection(int title, int id) {
        // Sections are tagged with their title string, and the assertion makes sure the section
        // found is the one showing, not a hidden one left behind.
        Fragment section = activity.getSupportFragmentManager().findFragmentByTag(activity.getString(title));
        assertTrue(section.isVisible());
        return section.getView().findViewById(id);
    }

    /** Runs the drawer's and the panel's slide animations to their end. */
    private void settle() {
        // Fifty rounds of 20 ms add up to one second of looper time. Each round calls
        // computeScroll on the drawer and on the panel, moving their settling slides forward.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.drawerLayout.computeScroll();
            activity.slidingPanel.computeScroll();
        }
    }

    /** A finger's tap on the target, given to the root it is drawn in. */
    private static void tap(View root, View target) throws Exception {
        int[] r = new int[2], t = new int[2];
        root.getLocationInWindow(r);
        target.getLocationInWindow(t);
        // The target's centre relative to the root. For example, a root at (0, 0) and a 40 by 20
        // target at (100, 200) give x = 120 and y = 210.
        float x = t[0] - r[0] + target.getWidth() / 2f, y = t[1] - r[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestHost.waitFor(() -> true);
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void drawerItemsOpenTheirSections() throws Exception {
        // Song id "7" is stored as a favourite, so the Favourites section should list exactly that
        // id.
        new PlaylistRepository(RuntimeEnvironment.getApplication()).addToFavorites(new Song("7", "1", "Nursery Rhymes",
                "Mia Bell", "u", "i", "s", "Mary Had a Little Lamb", "1:49", "d", "4", "10", "64", "32"));
        start();
        TestHost.waitFor(() -> activity.loadingView.getVisibility() == View.GONE);
        choose(R.id.nav_allsongs);
        assertEquals("All songs", title());
        RecyclerView songs = inSection(R.string.all_songs, R.id.rv_song_by_cat);
        // All songs pages through the server's 26 songs. The last id being "26" shows that every
        // page arrived in order.
        scrollAll(songs, 26);
        assertEquals("26", ids(songs).get(25));

        choose(R.id.nav_favourite);
        assertEquals(List.of("7"), ids(inSection(R.string.favourite, R.id.rv_song_by_cat)));

        choose(R.id.nav_albums);
        RecyclerView albums = inSection(R.string.albums, R.id.rv_albums);
        scrollAll(albums, 3);
        // The second album, tapped as a finger would, opens the song list, which must hold seven
        // songs with ids 11 to 17.
        tap(albums, albums.findViewHolderForAdapterPosition(1).itemView);
        Intent album = started();
        assertEquals(SongByCatActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(List.of("11", "12", "13", "14", "15", "16", "17"), SongByCatActivityTest.songs(album, 7));

        choose(R.id.nav_myplaylist);
        // The section covers the dashboard: a tap where its tab bar lies under it does nothing.
        tap(activity.getWindow().getDecorView(), ((ViewGroup) activity.findViewById(R.id.space)).getChildAt(4));
        assertEquals("My playlists", title());
        inSection(R.string.myplaylist, R.id.button_add_myplaylist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.et_dialog_addplay);
        // A name of only spaces must leave the dialog open. "Trip" then closes it and adds one
        // playlist row.
        name.setText("  ");
        dialog.findViewById(R.id.button_addplay_add).performClick();
        assertTrue(dialog.isShowing());
        name.setText("Trip");
        dialog.findViewById(R.id.button_addplay_add).performClick();
        assertFalse(dialog.isShowing());
        RecyclerView playlists = inSection(R.string.myplaylist, R.id.rv_myplaylist);
        TestHost.waitFor(() -> playlists.getChildCount() == 1);
        playlists.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = started();
        assertEquals(SongByMyPlaylistActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Trip", ((Playlist) opened.getSerializableExtra("item")).getName());

        choose(R.id.nav_settings);
        assertEquals(SettingActivity.class.getName(), started().getComponent().getClassName());
        choose(R.id.nav_music_library);
        assertEquals(OfflineMusicActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void downloadsOpenAfterTheStoragePermission() throws Exception {
        String music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath();
        // Only the first song lies under the public Music folder. The Downloads list should show
        // that song and leave out the one under Ringtones.
        media.addSong("Saved Song", "Mia Bell", 1, "Saved", 1, music + "/saved.mp3");
        media.addSong("Other Song", "Mia Bell", 1, "Saved", 1, "/sdcard/Ringtones/other.mp3");
        start();
        choose(R.id.nav_downloads);
        // Choosing Downloads asks for storage permission with request code 1, and the section
        // stays closed until the answer comes.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.downloads)));

        // A denial shows the cannot-use-features toast and still opens nothing.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.err_cannot_use_features), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.downloads)));

        // The grant is recorded in the shadow application before the callback, so any permission
        // check the app makes afterwards also passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        TestHost.waitFor(() -> true);
        RecyclerView songs = inSection(R.string.downloads, R.id.rv_song_by_cat);
        TestHost.waitFor(() -> songs.getChildCount() == 1);
        assertEquals("Saved Song", ((TextView) songs.getChildAt(0).findViewById(R.id.tv_row_title)).getText().toString());
    }

    @Test
    public void everyThirdChoiceShowsTheInterstitialFirst() throws Exception {
        start();
        TestHost.waitFor(() -> activity.interstitialAd != null);
        for (int round = 0; round < 2; round++) {
            activity.navigationView.getMenu().performIdentifierAction(R.id.nav_allsongs, 0);
            assertEquals("All songs", title());
            activity.navigationView.getMenu().performIdentifierAction(R.id.nav_favourite, 0);
            assertEquals("Favourites", title());
            if (round == 1) {
                activity.interstitialAd = null;
            }
            // The third choice in a round waits for the interstitial, so in round 0 the title
            // stays "Favourites" until waitFor lets it move on to "Albums". In round 1 the ad was
            // set to null first, so "Albums" opens at once.
            activity.navigationView.getMenu().performIdentifierAction(R.id.nav_albums, 0);
            assertEquals(round == 0 ? "Favourites" : "Albums", title());
            TestHost.waitFor(() -> true);
            assertEquals("Albums", title());
            // After round 0's ad shows, interstitialAd is not null again. In round 1 it stays
            // null.
            assertEquals(round == 0, activity.interstitialAd != null);
        }
    }

    @Test
    public void backClosesDrawerThenPanelThenSectionThenAsks() throws Exception {
        start();
        TestHost.waitFor(() -> activity.loadingView.getVisibility() == View.GONE);
        activity.drawerLayout.openDrawer(Gravity.START, false);
        activity.slidingPanel.setPanelState(PanelState.EXPANDED);
        settle();
        // The first back only closes the drawer and leaves the panel expanded. The second back
        // collapses the panel.
        activity.onBackPressed();
        settle();
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START));
        assertEquals(PanelState.EXPANDED, activity.slidingPanel.getPanelState());
        activity.onBackPressed();
        settle();
        assertEquals(PanelState.COLLAPSED, activity.slidingPanel.getPanelState());

        choose(R.id.nav_allsongs);
        // Back from a section removes its fragment and shows Home again, with no dialog.
        activity.onBackPressed();
        TestHost.waitFor(() -> true);
        assertEquals("Home", title());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.all_songs)));
        assertTrue(inSection(R.string.home, R.id.rv_home_banner).isShown());
        assertNull(ShadowDialog.getLatestDialog());

        // Back on Home asks for confirmation. The activity only finishes after the positive button
        // is pressed.
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.sure_exit),
                ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.waitFor(() -> activity.isFinishing());
    }

    @Test
    public void offlineStartLoadsAtOnceAndListsShowTheInternetError() throws Exception {
        media.addSong("Offline Tune", "Mia Bell", 1, "Saved", 1, "/sdcard/Music/tune.mp3");
        // With no network, the loading view is already gone when start returns. The device song
        // fills the queue, with the online flag false.
        TestHost.network(false);
        start();
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        TestHost.waitFor(() -> !PlaybackState.playQueue.isEmpty());
        assertFalse(PlaybackState.isOnline);
        assertEquals("Offline Tune", ((TextView) activity.findViewById(R.id.tv_panel_title)).getText().toString());
        assertTrue(inSection(R.string.home, R.id.fl_empty).isShown());
        choose(R.id.nav_allsongs);
        assertEquals(activity.getString(R.string.err_internet_not_conn), ((TextView) inSection(R.string.all_songs, R.id.tv_empty_msg)).getText().toString());
        assertTrue(inSection(R.string.all_songs, R.id.tv_empty_msg).isShown());
    }

    @Test
    public void sectionsPageAgainWhenTheNetworkReturns() throws Exception {
        start();
        TestHost.waitFor(() -> activity.loadingView.getVisibility() == View.GONE);
        choose(R.id.nav_allsongs);
        RecyclerView songs = inSection(R.string.all_songs, R.id.rv_song_by_cat);
        TestHost.waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getItemCount() == 10);
        // With the network off, scrolling to row 9 must keep ten rows. A nudge after the network
        // returns loads the second page, which must end in a normal row.
        TestHost.network(false);
        songs.scrollToPosition(9);
        TestHost.waitFor(() -> songs.getAdapter().getItemCount() == 10);
        TestHost.network(true);
        TestHost.nudge(songs);
        TestHost.waitFor(() -> songs.getAdapter().getItemCount() == 20 && songs.getAdapter().getItemViewType(19) == 0);

        // Albums: page 1 arrives while the device has lost its network, and its rows ask for page 2.
        TestHost.hold();
        choose(R.id.nav_albums);
        TestHost.network(false);
        TestHost.release();
        RecyclerView albums = inSection(R.string.albums, R.id.rv_albums);
        // All three albums fit on page 1. The nudge after the network returns must still let the
        // section mark its end as reached.
        TestHost.waitFor(() -> albums.getChildCount() == 3);
        TestHost.network(true);
        TestHost.nudge(albums);
        Fragment section = activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.albums));
        java.lang.reflect.Field endReached = AlbumsFragment.class.getDeclaredField("endReached");
        endReached.setAccessible(true);
        TestHost.waitFor(() -> { try { return (Boolean) endReached.get(section); } catch (Exception e) { throw new AssertionError(e); } });
    }

    @Test
    public void aSongChangeBeforeASectionHasLoadedOrLeavingItFirstBreaksNothing() throws Exception {
        String music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath();
        media.addSong("Saved Song", "Mia Bell", 1, "Saved", 1, music + "/saved.mp3");
        // Permission is granted before launch, so Downloads opens straight away with no request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        TestHost.waitFor(() -> activity.loadingView.getVisibility() == View.GONE);
        TestHost.songChanged();
        choose(R.id.nav_allsongs);
        RecyclerView songs = inSection(R.string.all_songs, R.id.rv_song_by_cat);
        TestHost.waitFor(() -> songs.getChildCount() > 0);
        assertTrue(TestHost.songChangeTaken());
        activity.onBackPressed();
        TestHost.songChanged();
        choose(R.id.nav_downloads);
        RecyclerView saved = inSection(R.string.downloads, R.id.rv_song_by_cat);
        TestHost.waitFor(() -> saved.getChildCount() == 1);
        assertTrue(TestHost.songChangeTaken());

        // Downloads left before its songs are read: the read still ends without the screen.
        activity.onBackPressed();
        TestHost.hold();
        choose(R.id.nav_downloads);
        // Back is pressed while the held read is pending. Once it is released, the title must
        // still be "Home".
        activity.onBackPressed();
        TestHost.release();
        TestHost.waitFor(() -> true);
        assertEquals("Home", title());
    }
}
