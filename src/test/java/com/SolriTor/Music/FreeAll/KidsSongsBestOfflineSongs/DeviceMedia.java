package com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The device's MediaStore for tests: a provider for the "media" authority over an in-memory
 * SQLite table of audio rows, with albums and artists as views, answering the app's queries
 * (selections and sort orders included).
 */
public class DeviceMedia extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers the provider and returns it so a test can add rows. */
    public static DeviceMedia install() {
        return Robolectric.setupContentProvider(DeviceMedia.class, "media");
    }

    /** Adds a song; its id is returned. */
    public long addSong(String title, String artist, long artistId, String album, long albumId, String path) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("_display_name", title);
        values.put("artist", artist);
        values.put("artist_id", artistId);
        values.put("album", album);
        values.put("album_id", albumId);
        values.put("_data", path);
        values.put("duration", 125000L);
        values.put("is_music", 1);
        return db.insert("audio", null, values);
    }

    /** Three songs: Bingo (Anna, album Farm), Abc (Ben, School), Clap (Anna, School). */
    public void addLibrary() {
        addSong("Bingo", "Anna", 1, "Farm", 10, "/sdcard/Music/bingo.mp3");
        addSong("Abc", "Ben", 2, "School", 20, "/sdcard/Music/abc.mp3");
        addSong("Clap", "Anna", 1, "School", 20, "/sdcard/Music/clap.mp3");
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, _display_name TEXT, artist TEXT,"
                + " artist_id INTEGER, album TEXT, album_id INTEGER, _data TEXT, duration INTEGER, is_music INTEGER)");
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, artist, NULL AS album_art,"
                + " COUNT(*) AS numsongs FROM audio GROUP BY album_id");
        db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, COUNT(DISTINCT album_id) AS number_of_albums,"
                + " COUNT(*) AS number_of_tracks FROM audio GROUP BY artist_id");
        return true;
    }

    private static String table(Uri uri) {
        String path = uri.getPath();
        return path.endsWith("/albums") ? "albums" : path.endsWith("/artists") ? "artists" : "audio";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
