/*
 * Holds a home banner's id, name and picture together with its songs, which ArtistLoader parses
 * from the banner's own "songs" array; BannerAdapter shows the name and picture.
 */
package app.item;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A home-screen banner with its songs.
 */
public class CategoryItem implements Serializable {
    private String id;
    private String name;
    private String image;
    private ArrayList<Song> songs;

    public CategoryItem(String id, String name, String image, ArrayList<Song> songs) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.songs = songs;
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

    public ArrayList<Song> getSongs() {
        return songs;
    }
}
