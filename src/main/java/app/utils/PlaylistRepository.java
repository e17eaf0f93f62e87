/*
 * Keeps four SQLite tables in music.db: playlists, playlist songs tagged with the playlist id and
 * an online flag, favourites, and recent songs per online flag. Each song table holds the fourteen
 * SONG columns, with the song id stored under sid. values() writes a Song into these columns and
 * songs() reads them back in the same order. Each adder deletes any matching row before inserting,
 * so a song appears once per list and takes the newest rowid.
 */
package app.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;

import app.item.Playlist;
import app.item.Song;

/**
 * SQLite store of the online and offline playlists with their songs, the favourites and the
 * recently played songs (newest first).
 */
public class PlaylistRepository extends SQLiteOpenHelper {
    /**
     * Resource URI of the placeholder_song drawable, used to pad playlist covers.
     */
    static final String PLACEHOLDER = "android.resource://"
            + "com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs/drawable/placeholder_song";
    /**
     * The order matters: values() pairs these names index by index with the Song getters, and
     * songs() reads columns 0 to 13 by position.
     */
    static final String[] SONG = {"sid", "catId", "catName", "artist", "url", "image", "imageSmall",
            "title", "duration", "description", "avgRate", "totalRate", "views", "downloads"};

    final Context context;

    public PlaylistRepository(Context context) {
        super(context, "music.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Produces "sid TEXT, catId TEXT, ..., downloads TEXT" for the song tables.
        String cols = TextUtils.join(" TEXT, ", SONG) + " TEXT";
        db.execSQL("CREATE TABLE playlist (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " online INTEGER)");
        // pid is plain text, not a foreign key, so removePlaylist has to delete a playlist's songs
        // itself.
        db.execSQL("CREATE TABLE playlist_song (pid TEXT, online INTEGER, " + cols + ")");
        db.execSQL("CREATE TABLE favourite (" + cols + ")");
        db.execSQL("CREATE TABLE recent (online INTEGER, " + cols + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stored as "1" or "0" and matched as a string argument in the online=? clauses.
     */
    static String flag(boolean online) {
        return online ? "1" : "0";
    }

    ContentValues values(Song s) {
        String[] v = {s.getId(), s.getCatId(), s.getCatName(), s.getArtist(), s.getUrl(),
                s.getImage(), s.getImageSmall(), s.getTitle(), s.getDuration(), s.getDescription(),
                s.getAvgRate(), s.getTotalRate(), s.getViews(), s.getDownloads()};
        ContentValues cv = new ContentValues();
        for (int i = 0; i < SONG.length; i++) {
            cv.put(SONG[i], v[i]);
        }
        return cv;
    }

    ArrayList<Song> songs(String table, String where, String[] args, String order) {
        ArrayList<Song> list = new ArrayList<>();
        // Projects exactly SONG, so the column indexes below follow its order.
        Cursor c = getReadableDatabase().query(table, SONG, where, args, null, null, order);
        while (c.moveToNext()) {
            list.add(new Song(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                    c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8),
                    c.getString(9), c.getString(10), c.getString(11), c.getString(12),
                    c.getString(13)));
        }
        c.close();
        return list;
    }

    public ArrayList<Playlist> loadPlaylists(boolean online) {
        ArrayList<Playlist> list = new ArrayList<>();
        Cursor c = getReadableDatabase().query("playlist", new String[]{"id", "name"}, "online=?",
                new String[]{flag(online)}, null, null, "id");
        while (c.moveToNext()) {
            String id = c.getString(0);
            // An offline playlist's screen reads a device song's picture by its path from SDK 29,
            // before that by its album id.
            boolean albumIds = !online && Build.VERSION.SDK_INT < 29;
            ArrayList<String> images = new ArrayList<>();
            for (Song s : getPlaylistSongs(id, online)) {
                String image = s.getImage();
                if (image != null && !online && !albumIds && image.matches("\\d+")) {
                    image = String.valueOf(new PlayerController(context).getAlbumArtUri(Integer.parseInt(image)));
                }
                if (image != null && !image.isEmpty()) {
                    images.add(image);
                }
            }
            // Pads the cover list to four entries: "0" where album ids are expected, the
            // placeholder URI otherwise. For example, one song on SDK 28 gives its id plus three
            // "0". Lists longer than four are left as they are.
            while (images.size() < 4) {
                images.add(albumIds ? "0" : PLACEHOLDER);
            }
            list.add(new Playlist(id, c.getString(1), images));
        }
        c.close();
        return list;
    }

    public ArrayList<Playlist> addPlaylist(String name, boolean online) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("online", flag(online));
        getWritableDatabase().insert("playlist", null, cv);
        // Returns the refreshed list of the same kind so the caller can redraw it.
        return loadPlaylists(online);
    }

    public void removePlaylist(String id, boolean online) {
        // Playlist ids come from one AUTOINCREMENT column shared by both kinds, so only the song
        // delete needs the online flag.
        getWritableDatabase().delete("playlist", "id=?", new String[]{id});
        getWritableDatabase().delete("playlist_song", "pid=? AND online=?", new String[]{id, flag(online)});
    }

    /** The playlist's songs, oldest first. */
    public ArrayList<Song> getPlaylistSongs(String id, boolean online) {
        String[] args = {id, flag(online)};
        return songs("playlist_song", "pid=? AND online=?", args, "rowid");
    }

    public void addSongToPlaylist(Song song, String pid, boolean online) {
        // Deleting first keeps one row per song, playlist and flag. Re-adding a song moves it to
        // the end of the oldest-first order.
        removeSongFromPlaylist(song.getId(), pid, online);
        ContentValues cv = values(song);
        cv.put("pid", pid);
        cv.put("online", flag(online));
        getWritableDatabase().insert("playlist_song", null, cv);
    }

    public void removeSongFromPlaylist(String songId, String playlistId, boolean online) {
        getWritableDatabase().delete("playlist_song", "sid=? AND pid=? AND online=?",
                new String[]{songId, playlistId, flag(online)});
    }

    public ArrayList<Song> getFavorites() {
        return songs("favourite", null, null, "rowid DESC");
    }

    public boolean isFavorite(String songId) {
        // Matches on sid alone.
        return !songs("favourite", "sid=?", new String[]{songId}, null).isEmpty();
    }

    public void addToFavorites(Song song) {
        removeFromFavorites(song.getId());
        getWritableDatabase().insert("favourite", null, values(song));
    }

    public void removeFromFavorites(String songId) {
        getWritableDatabase().delete("favourite", "sid=?", new String[]{songId});
    }

    public ArrayList<Song> getRecentSongs(boolean online) {
        return songs("recent", "online=?", new String[]{flag(online)}, "rowid DESC");
    }

    /** Puts the song at the top of the recent list. */
    public void addToRecent(Song song, boolean online) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {song.getId(), flag(online)};
        // Leaves one recent row per song and flag. The new insert gets the highest rowid, so
        // getRecentSongs, ordered by rowid DESC, lists this song first.
        db.delete("recent", "sid=? AND online=?", args);
        ContentValues cv = values(song);
        cv.put("online", flag(online));
        db.insert("recent", null, cv);
    }
}
