package app.interfaces;

/**
 * Called on the main thread when DataLoader has finished.
 */
public interface LoadListener {
    void onLoaded();
}
