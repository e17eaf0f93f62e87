/*
 * Lists the device's albums in a two-column grid, loading them from MediaStore on a background
 * task the first time the page is shown with its view in place. Albums are kept in the static list
 * PlaybackState.albums, and the background step queries MediaStore only while that list is empty,
 * so later loads reuse the albums already read. When the task ends, bindAdapter creates the
 * adapter over that same list and showEmptyState switches between the grid and a no-albums
 * message. Taps go to playerController.openItem; the SongPlayListener given to the controller
 * opens SongByOfflineActivity with the album's id and name. The search field filters the adapter
 * as the text changes.
 */
package app.dashboard;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.R;
import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.SongByOfflineActivity;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import app.adapter.AlbumAdapter;
import app.item.EqualizerChangeEvent;
import app.interfaces.SongPlayListener;
import app.utils.PlaybackState;
import app.utils.PlayerController;
import app.utils.RecyclerItemClickListener;

public class AlbumsFragment2 extends Fragment {

    CircularProgressBar progressBar;
    FrameLayout emptyContainer;
    GridLayoutManager gridLayoutManager;
    /**
     * Stays empty until onCreateView fills it with the no-albums string, which showEmptyState puts
     * in the message view.
     */
    String emptyMessage = "";
    /**
     * Turns true only when bindAdapter first creates the adapter. Until then, each visible hint
     * that arrives after the view exists starts a load task.
     */
    Boolean loaded = false;
    RecyclerView albumRecycler;
    AlbumAdapter albumAdapter;
    PlayerController playerController;

    SearchView searchView;

    /**
     * sectionNumber is not read; each call returns a new fragment with no arguments.
     */
    public static AlbumsFragment2 newInstance(int sectionNumber) {
        return new AlbumsFragment2();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // A non-null albumRecycler means onCreateView has run and the views the task touches
        // exist. A hint that arrives earlier is replayed from onCreateView.
        if (isVisibleToUser && albumRecycler != null && !loaded) {

            new LoadAlbumsTask().execute();

        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void bindAdapter() {

        // The adapter is created once and reads PlaybackState.albums directly. Later calls only
        // refresh which view is visible.
        if (albumAdapter == null) {

            albumAdapter = new AlbumAdapter(getActivity(), PlaybackState.albums, false);
            albumRecycler.setAdapter(albumAdapter);
            loaded = true;
        }


        showEmptyState();

    }

    public void loadAlbumsFromDevice() {

        Uri musicUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        String projection[] = new String[]{MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST,
                MediaStore.Audio.Albums.ALBUM_ART,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS
        };

        // No selection and no sort order, so every album comes back in the provider's default
        // order. This runs on the task's background thread.
        Cursor cursor = getActivity().getContentResolver().query(musicUri, projection, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {

            do {

                // _ID is read as a long and kept as its decimal string, which is the id later put
                // in the intent for SongByOfflineActivity.
                String id = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                // The stored art path is turned into a file URI string. The same string is passed
                // as both art arguments below.
                String art = "file://" + cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));

                // Appends to the shared list and never clears it, which is why doInBackground
                // calls this only while the list is empty.
                PlaybackState.albums.add(new EqualizerChangeEvent(id, title, art, art, artist));


            } while (cursor.moveToNext());
        }

        // The cursor is closed whether or not it held any rows.
        if (cursor != null) {
            cursor.close();
        }
    }



    /**
     * Hides both the grid and the empty view and shows the spinner, then queries if needed, then
     * binds on the main thread. The String types and the null result carry no data.
     */
    class LoadAlbumsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            emptyContainer.setVisibility(View.GONE);
            albumRecycler.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            // Once the shared list holds any album, later tasks skip the query and show the albums
            // already loaded.
            if (PlaybackState.albums.size() == 0) {
                loadAlbumsFromDevice();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // Views are touched only while getActivity() is non-null.
            if (getActivity() != null) {

                bindAdapter();
                progressBar.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Decides from the size of the shared list, not from what the adapter shows after filtering.
     */
    public void showEmptyState(){

        if (PlaybackState.albums.size() > 0) {

            albumRecycler.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {

            albumRecycler.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated calls from stacking more than one message view.
            emptyContainer.removeAllViews();
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            TextView textView = view.findViewById(R.id.tv_empty_msg);
            textView.setText(emptyMessage);
            View button = view.findViewById(R.id.btn_empty_try);
            // The retry button in the shared no-data layout is hidden here.
            button.setVisibility(View.GONE);
            emptyContainer.addView(view);

        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Removes any items already in the menu before the search item is inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_search,menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        androidx.core.view.MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {

            // Returning false leaves submit handling to the SearchView.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {

            // isIconified is true while the search field is collapsed, so text is filtered only
            // while it is open.
            if(albumAdapter != null && !searchView.isIconified() ){
                albumAdapter.getFilter().filter(s);
                albumAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_albums, container, false);

        playerController = new PlayerController(getActivity(), new SongPlayListener() {
            @Override
            public void onClick(int position,String type) {

                Intent intent = new Intent(getActivity(), SongByOfflineActivity.class);
                intent.putExtra("id", albumAdapter.getItem(position).getId());
                intent.putExtra("name", albumAdapter.getItem(position).getName());
                intent.putExtra("type",getString(R.string.albums));
                startActivity(intent);

            }
        });

        emptyMessage = getString(R.string.err_no_albums_found);
        progressBar = rootView.findViewById(R.id.pb_albums);
        emptyContainer = rootView.findViewById(R.id.fl_empty);
        albumRecycler = rootView.findViewById(R.id.rv_albums);
        // Two columns.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        albumRecycler.setLayoutManager(gridLayoutManager);
        albumRecycler.setItemAnimator(new DefaultItemAnimator());
        albumRecycler.setHasFixedSize(true);

        // Taps are caught by a touch listener on the RecyclerView, not by the adapter. Each tap is
        // routed through playerController.openItem.
        albumRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                playerController.openItem(position,"");


            }
        }));

        // Without this call, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
        // A page that was made visible before its view existed loads now.
        setUserVisibleHint(getUserVisibleHint());

        return rootView;
    }
}
