/*
 * Holds a server playlist's id, name and picture as strings set once in the constructor; being
 * Serializable, it can go into an Intent or Bundle.
 */
package app.item;

import java.io.Serializable;

/**
 * A playlist on the server.
 */
public class PlaylistItem implements Serializable {
    private String id;
    private String name;
    private String image;

    public PlaylistItem(String id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
