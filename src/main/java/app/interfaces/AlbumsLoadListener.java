package app.interfaces;

import java.util.ArrayList;

import app.item.EqualizerChangeEvent;

/**
 * Callbacks of AlbumsLoader: before the request, then the status ("1" on success) and the albums.
 */
public interface AlbumsLoadListener {
    void onStart();

    void onEnd(String status, ArrayList<EqualizerChangeEvent> albums);
}
