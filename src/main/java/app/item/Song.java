/*
 * Holds every field of a song as a string, set once by the constructor and only read afterwards.
 * Adapters show title and artist, search on title, and compare id with the playing song; for
 * device songs the image fields hold an album id that RowAdapter.deviceArt turns into an album art
 * URI.
 */
package app.item;

import java.io.Serializable;

/**
 * A song: from the server (online) or from MediaStore (offline, image = album id).
 */
public class Song implements Serializable {
    /**
     * Compared with the playing song's id in SongAdapter.isPlaying and used as the key for
     * favourite and playlist changes.
     */
    private String id;
    private String catId;
    private String catName;
    private String artist;
    private String url;
    private String image;
    /**
     * FavoritesAdapter loads this directly as a picture path, while SongAdapter passes it through
     * deviceArt first.
     */
    private String imageSmall;
    private String title;
    private String duration;
    private String description;
    private String avgRate;
    private String totalRate;
    private String views;
    private String downloads;

    /**
     * All fourteen values are positional strings, so callers must keep this order; rates, views
     * and duration stay as text.
     */
    public Song(String id, String catId, String catName, String artist, String url, String image,
                String imageSmall, String title, String duration, String description,
                String avgRate, String totalRate, String views, String downloads) {
        this.id = id;
        this.catId = catId;
        this.catName = catName;
        this.artist = artist;
        this.url = url;
        this.image = image;
        this.imageSmall = imageSmall;
        this.title = title;
        this.duration = duration;
        this.description = description;
        this.avgRate = avgRate;
        this.totalRate = totalRate;
        this.views = views;
        this.downloads = downloads;
    }

    public String getId() {
        return id;
    }

    public String getCatId() {
        return catId;
    }

    public String getCatName() {
        return catName;
    }

    public String getArtist() {
        return artist;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public String getImageSmall() {
        return imageSmall;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public String getDescription() {
        return description;
    }

    public String getAvgRate() {
        return avgRate;
    }

    public String getTotalRate() {
        return totalRate;
    }

    public String getViews() {
        return views;
    }

    public String getDownloads() {
        return downloads;
    }
}
