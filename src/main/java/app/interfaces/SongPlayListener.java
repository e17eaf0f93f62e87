package app.interfaces;

/**
 * Receives a tap handed on by PlayerController.openItem.
 */
public interface SongPlayListener {
    void onClick(int position, String type);
}
