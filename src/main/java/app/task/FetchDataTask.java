package app.task;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.interfaces.FetchListener;

/**
 * GETs the start-up data and hands the reply body on ("" when the request failed). Its get() is
 * the GET the other tasks use.
 */
public class FetchDataTask extends AsyncTask<String, String, String> {

    private final FetchListener listener;

    public FetchDataTask(FetchListener listener) {
        this.listener = listener;
    }

    /** Reads the whole reply of a GET to url as UTF-8 text. */
    static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            return get(urls[0]);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void onPostExecute(String body) {
        listener.onEnd(body);
    }
}
