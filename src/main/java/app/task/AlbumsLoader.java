/*
 * Runs one album request on an AsyncTask: onPreExecute tells the listener it has started,
 * doInBackground fetches and parses the reply, and onPostExecute hands the status and albums back
 * on the main thread.
 */
package app.task;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.interfaces.AlbumsLoadListener;
import app.item.EqualizerChangeEvent;

/**
 * GETs a page of server albums ({"status":"1","albums":[...]}); any failure ends with status "0"
 * and no albums. Its parseAlbums() also serves ArtistLoader.
 */
public class AlbumsLoader extends AsyncTask<String, String, String> {

    private final AlbumsLoadListener listener;
    /**
     * Replaced only after the whole array parses, so any failure leaves it empty.
     */
    private ArrayList<EqualizerChangeEvent> albums = new ArrayList<>();

    public AlbumsLoader(AlbumsLoadListener listener) {
        this.listener = listener;
    }

    /** Albums of a JSON array of {id, name, image, thumb, artist}. */
    static ArrayList<EqualizerChangeEvent> parseAlbums(JSONArray array) throws JSONException {
        ArrayList<EqualizerChangeEvent> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            // getString throws on a missing key, which fails the whole load rather than skipping
            // one album.
            list.add(new EqualizerChangeEvent(o.getString("id"), o.getString("name"),
                    o.getString("image"), o.getString("thumb"), o.getString("artist")));
        }
        return list;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            JSONObject json = new JSONObject(FetchDataTask.get(urls[0]));
            albums = parseAlbums(json.getJSONArray("albums"));
            // The status comes from the reply itself; e.g. a well-formed reply with status "0"
            // still delivers its albums.
            return json.getString("status");
        } catch (Exception e) {
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String status) {
        listener.onEnd(status, albums);
    }
}
