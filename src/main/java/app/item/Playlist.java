package app.item;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A user playlist; imageList holds pictures of its songs (at least four when read from
 * PlaylistRepository).
 */
public class Playlist implements Serializable {
    private String id;
    private String name;
    private ArrayList<String> imageList;

    public Playlist(String id, String name, ArrayList<String> imageList) {
        this.id = id;
        this.name = name;
        this.imageList = imageList;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getImageList() {
        return imageList;
    }
}
