/*
 * Holds an album's id, name, picture, thumbnail and artist as strings, set once in the constructor
 * and only read afterwards. AlbumsLoader.parseAlbums fills it from server JSON and AlbumAdapter
 * shows its name and picture; being Serializable, it can go into an Intent or Bundle.
 */
package app.item;

import java.io.Serializable;

/**
 * An album (device or server); also the sticky event posted when the playing song changes.
 */
public class EqualizerChangeEvent implements Serializable {
    private String id;
    private String name;
    private String image;
    private String thumb;
    private String artist;

    public EqualizerChangeEvent(String id, String name, String image, String thumb, String artist) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.thumb = thumb;
        this.artist = artist;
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

    public String getThumb() {
        return thumb;
    }

    public String getArtist() {
        return artist;
    }
}
