package app.task;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.interfaces.SongsLoadListener;
import app.item.Song;

/**
 * GETs a page of songs ({"status":"1","songs":[...]}); any failure ends with status "0" and no
 * songs. Its parseSongs() reads song arrays for the other tasks.
 */
public class RemoteSongsTask extends AsyncTask<String, String, String> {

    private final SongsLoadListener listener;
    private ArrayList<Song> songs = new ArrayList<>();

    public RemoteSongsTask(SongsLoadListener listener) {
        this.listener = listener;
    }

    /** Songs of a JSON array whose objects use the Song field names as keys. */
    static ArrayList<Song> parseSongs(JSONArray array) throws JSONException {
        ArrayList<Song> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            list.add(new Song(o.getString("id"), o.getString("catId"), o.getString("catName"),
                    o.getString("artist"), o.getString("url"), o.getString("image"),
                    o.getString("imageSmall"), o.getString("title"), o.getString("duration"),
                    o.getString("description"), o.getString("avgRate"), o.getString("totalRate"),
                    o.getString("views"), o.getString("downloads")));
        }
        return list;
    }

    @Override
    protected void onPreExecute() {
        listener.onLoadStart();
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            JSONObject json = new JSONObject(FetchDataTask.get(urls[0]));
            songs = parseSongs(json.getJSONArray("songs"));
            return json.getString("status");
        } catch (Exception e) {
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String status) {
        listener.onLoadFinished(status, songs);
    }
}
