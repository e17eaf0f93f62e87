/*
 * Process-wide static state that screens, loaders and the player read and write directly: server
 * endpoints, the play queue with its position, and cached device songs, albums and artists.
 */
package app.utils;

import java.util.ArrayList;

import app.item.Artist;
import app.item.EqualizerChangeEvent;
import app.item.Song;

/**
 * App-wide state: the play queue and its position, device songs, albums and artists, and the
 * server URLs (base from the system property server.url).
 */
public class PlaybackState {
    /**
     * Read once when the class loads, and every URL below is built from it at that point. The URLs
     * ending in "=" need a page number, id, name or query appended.
     */
    static final String base = System.getProperty("server.url", "http://localhost:8080/");
    public static String serverUrl = base + "api/home";
    public static String dataUrl = base + "api/data";
    public static String baseUrl = base + "api/latest?page=";
    public static String songsUrl = base + "api/songs?page=";
    public static String searchUrl = base + "api/search?q=";
    public static String categoriesUrl = base + "api/categories?page=";
    public static String albumsUrl = base + "api/albums?page=";
    public static String songByCatUrl = base + "api/songs_by_cat?id=";
    public static String songByAlbumUrl = base + "api/songs_by_album?id=";
    public static String songByPlaylistUrl = base + "api/songs_by_playlist?id=";
    public static String songByArtistUrl = base + "api/songs_by_artist?name=";

    public static ArrayList<Song> playQueue = new ArrayList<>();
    /**
     * Index into playQueue. Readers such as BaseActivity.refreshPanel check it against the queue
     * size before using it.
     */
    public static int playPosition = 0;
    public static boolean isOnline = false;
    public static boolean isAppRunning = false;
    public static String searchText = "";
    /**
     * Filled once by PlayerController.loadAllSongs, which locks on this list. DataLoader skips the
     * query while the list is non-empty.
     */
    public static ArrayList<Song> allSongs = new ArrayList<>();
    public static ArrayList<EqualizerChangeEvent> albums = new ArrayList<>();
    public static ArrayList<Artist> artists = new ArrayList<>();
}
