/*
 * Fetches one page of categories on an AsyncTask and parses each entry into a Category, reporting
 * start and end to the listener on the main thread.
 */
package app.task;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.interfaces.CategoriesLoadListener;
import app.item.Category;

/**
 * GETs a page of categories ({"status":"1","categories":[...]}); any failure ends with status "0"
 * and no categories.
 */
public class CategoriesLoader extends AsyncTask<String, String, String> {

    private final CategoriesLoadListener listener;
    /**
     * Filled in place during parsing rather than replaced, which is why the failure path has to
     * clear it.
     */
    private final ArrayList<Category> categories = new ArrayList<>();

    public CategoriesLoader(CategoriesLoadListener listener) {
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
            JSONArray array = json.getJSONArray("categories");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                categories.add(new Category(o.getString("id"), o.getString("name"),
                        o.getString("image")));
            }
            return json.getString("status");
        } catch (Exception e) {
            // Clearing drops entries parsed before the error; e.g. two good items followed by a
            // bad third give an empty list, not two.
            categories.clear();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String status) {
        listener.onEnd(status, categories);
    }
}
