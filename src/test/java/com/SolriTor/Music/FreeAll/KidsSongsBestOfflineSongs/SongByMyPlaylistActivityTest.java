/*
 * Drives the screen for a user's own playlist through Robolectric: each test fills one playlist
 * named Mine through PlaylistRepository, opens SongByMyPlaylistActivity with that playlist as the
 * "item" extra, and checks the song count, search, playback and removal. The count, list, message,
 * tapAndPlay and panelTitle helpers come from SongByServerPlaylistActivityTest, so this screen is
 * laid out and its service is run the same way as the server screen.
 */
package com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs;

import static com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.SongByServerPlaylistActivityTest.count;
import static com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.SongByServerPlaylistActivityTest.list;
import static com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.SongByServerPlaylistActivityTest.message;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.item.Playlist;
import app.item.Song;
import app.utils.PlaylistRepository;

@RunWith(RobolectricTestRunner.class)
public class SongByMyPlaylistActivityTest {
    private PlaylistRepository repository;
    private Playlist playlist;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        repository = new PlaylistRepository(RuntimeEnvironment.getApplication());
        // addPlaylist returns a list, and only its first entry is kept; that entry's id ties every
        // later add and read to this playlist, with the flag passed as true each time.
        playlist = repository.addPlaylist("Mine", true).get(0);
    }

    private void add(String id, String title) {
        repository.addSongToPlaylist(new Song(id, "1", "Rhymes", "Mia Bell", "http://localhost/audio/" + id + ".wav",
                "", "", title, "1:00", "", "4", "10", "1", "0"), playlist.getId(), true);
    }

    private SongByMyPlaylistActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongByMyPlaylistActivity.class).putExtra("item", playlist);
        return Robolectric.buildActivity(SongByMyPlaylistActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheSongsAndATapOnASearchedRowPlaysIt() throws Exception {
        add("7", "Jack and Jill");
        add("8", "The Wheels on the Bus");
        add("9", "Hokey Pokey");
        SongByMyPlaylistActivity activity = open();
        assertEquals("3 Songs", count(activity));
        // The search view is not ready right after setup, so the test waits for it before
        // expanding it and typing; passing false types the query without submitting it.
        TestHost.waitFor(() -> activity.searchView != null);
        activity.searchView.setIconified(false);
        activity.searchView.setQuery("bus", false);
        // Of the three titles only The Wheels on the Bus contains bus, so one row is left and row
        // 0 plays song 8.
        TestHost.waitFor(() -> list(activity).getAdapter().getItemCount() == 1);
        assertEquals("http://localhost/audio/8.wav", SongByServerPlaylistActivityTest.tapAndPlay(activity, 0));
        assertEquals("The Wheels on the Bus", SongByServerPlaylistActivityTest.panelTitle(activity));
    }

    @Test
    public void removingSongsUpdatesTheCountAndEndsOnTheEmptyLayout() throws Exception {
        add("7", "Jack and Jill");
        add("8", "The Wheels on the Bus");
        SongByMyPlaylistActivity activity = open();
        list(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_row_remove).performClick();
        assertEquals("1 Songs", count(activity));
        // Removing row 0 also dropped song 7 from the repository, so song 8 is now first.
        assertEquals("8", repository.getPlaylistSongs(playlist.getId(), true).get(0).getId());
        list(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_row_remove).performClick();
        assertEquals("0 Songs", count(activity));
        assertEquals(activity.getString(R.string.err_no_songs_found), message(activity));
        // A fresh screen for the now empty playlist opens straight to the empty message, with the
        // retry button hidden.
        SongByMyPlaylistActivity reopened = open();
        assertEquals(activity.getString(R.string.err_no_songs_found), message(reopened));
        assertEquals(View.GONE, reopened.findViewById(R.id.btn_empty_try).getVisibility());
    }
}
