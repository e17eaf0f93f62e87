/*
 * Runs the home request on an AsyncTask: the listener's onStart is called first, the JSON is
 * fetched and parsed in the background, and onEnd receives the status and all four lists on the
 * main thread.
 */
package app.task;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.interfaces.ArtistLoadListener;
import app.item.Artist;
import app.item.CategoryItem;
import app.item.EqualizerChangeEvent;
import app.item.Song;

/**
 * GETs the home data: banners (each with its songs), albums, artists and the "mostly played"
 * songs. Any failure ends with status "0" and empty lists.
 */
public class ArtistLoader extends AsyncTask<String, String, String> {

    private final ArtistLoadListener listener;
    /**
     * These start empty and are assigned only after every section has parsed, so a parse failure
     * in any section leaves all four empty.
     */
    private ArrayList<CategoryItem> banners = new ArrayList<>();
    private ArrayList<EqualizerChangeEvent> albums = new ArrayList<>();
    private ArrayList<Artist> artists = new ArrayList<>();
    private ArrayList<Song> songs = new ArrayList<>();

    public ArtistLoader(ArtistLoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            JSONObject json = new JSONObject(FetchDataTask.get(urls[0]));
            ArrayList<CategoryItem> bannerList = new ArrayList<>();
            JSONArray array = json.getJSONArray("banners");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // Each banner's songs go through RemoteSongsTask.parseSongs, so one bad song entry
                // fails the whole home load.
                bannerList.add(new CategoryItem(o.getString("id"), o.getString("name"),
                        o.getString("image"), RemoteSongsTask.parseSongs(o.getJSONArray("songs"))));
            }
            ArrayList<Artist> artistList = new ArrayList<>();
            array = json.getJSONArray("artists");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                artistList.add(new Artist(o.getString("id"), o.getString("name"),
                        o.getString("image"), o.getString("thumb")));
            }
            // Albums share AlbumsLoader's parser, so the same keys are required as on the album
            // screens.
            ArrayList<EqualizerChangeEvent> albumList =
                    AlbumsLoader.parseAlbums(json.getJSONArray("albums"));
            songs = RemoteSongsTask.parseSongs(json.getJSONArray("songs"));
            albums = albumList;
            banners = bannerList;
            artists = artistList;
            // A missing status key here still yields "0", even though the lists have already been
            // assigned.
            return json.getString("status");
        } catch (Exception e) {
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String status) {
        // Passes the lists in the order the listener declares: banners, albums, artists, songs.
        listener.onEnd(status, banners, albums, artists, songs);
    }
}
