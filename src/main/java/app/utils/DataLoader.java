package app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.interfaces.LoadListener;

/**
 * Loads the device songs into PlaybackState.allSongs off the main thread (when still empty), then
 * tells the listener on the main thread.
 */
public class DataLoader {
    Context context;
    LoadListener listener;

    public DataLoader(Context context, LoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void load() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (PlaybackState.allSongs.isEmpty()) {
                    new PlayerController(context).loadAllSongs();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoaded();
                    }
                });
            }
        }).start();
    }
}
