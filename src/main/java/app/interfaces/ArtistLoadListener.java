package app.interfaces;

import java.util.ArrayList;

import app.item.Artist;
import app.item.CategoryItem;
import app.item.EqualizerChangeEvent;
import app.item.Song;

/**
 * Callbacks of ArtistLoader (the home screen): before the request, then the status ("1" on
 * success), the banners, albums, artists and the "mostly played" songs.
 */
public interface ArtistLoadListener {
    void onStart();

    void onEnd(String status, ArrayList<CategoryItem> banners,
               ArrayList<EqualizerChangeEvent> albums, ArrayList<Artist> artists,
               ArrayList<Song> songs);
}
