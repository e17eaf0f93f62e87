package app.interfaces;

import java.util.ArrayList;

import app.item.Song;

/**
 * Callbacks of RemoteSongsTask: before the request, then the status ("1" on success) and the songs.
 */
public interface SongsLoadListener {
    void onLoadStart();

    void onLoadFinished(String status, ArrayList<Song> songs);
}
