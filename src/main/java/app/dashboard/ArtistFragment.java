/*
 * Shows the device's artists, read from the MediaStore, in a three-column grid and keeps them in
 * the shared PlaybackState.artists list so they are queried at most once while that list stays
 * filled. onCreateView builds the views and calls setUserVisibleHint again, so a page that is
 * already visible starts LoadArtistsTask right away. The task shows the progress bar, runs
 * loadArtists on a background thread only when the shared list is empty, and then setupAdapter
 * creates the adapter and switches between the list and the empty view. The search field filters
 * the adapter, and the listener given to PlayerController opens SongByOfflineActivity for the
 * tapped artist.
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

import app.adapter.ArtistAdapter;
import app.interfaces.SongPlayListener;
import app.item.Artist;
import app.utils.PlaybackState;
import app.utils.PlayerController;
import app.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class ArtistFragment extends Fragment {
    PlayerController playerController;
    RecyclerView artistList;
    ArtistAdapter artistAdapter;
    CircularProgressBar progressBar;
    FrameLayout emptyView;
    String emptyMessage = "";
    /**
     * Becomes true only in setupAdapter, which runs after the task finishes, so setUserVisibleHint
     * starts no new load once the adapter exists.
     */
    Boolean loaded=false;
    SearchView searchView;
    public static ArtistFragment newInstance(int pos) {
        return new ArtistFragment();
    }

    private void setupAdapter() {
        // The adapter is created once per view, and later calls only refresh the empty view, which
        // still reflects the current size of PlaybackState.artists.
        if (artistAdapter == null) {
            artistAdapter = new ArtistAdapter(getActivity(), PlaybackState.artists,false);
            artistList.setAdapter(artistAdapter);
            loaded=true;
        }
        updateEmptyView();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // load the artists the first time the page becomes visible
        if (isVisibleToUser && artistList!=null) {
            if (!loaded) {
                new LoadArtistsTask().execute();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * Runs on the task's background thread and appends to the shared list without clearing it, so
     * doInBackground calls it only when the list is empty. Each row becomes an Artist built from
     * its id, as a string, and its name, with the literal text "null" for the last two fields.
     */
    public void loadArtists() {
        Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{
                MediaStore.Audio.Artists._ID,
                MediaStore.Audio.Artists.ARTIST,
        };
        Cursor musicCursor = getActivity().getContentResolver().query(uri,projection,
                null,null,null);

        // A null cursor or a result with no rows adds nothing, and the empty view then shows
        // emptyMessage.
        if(musicCursor!=null && musicCursor.moveToFirst()){
            do {
                long thisId = musicCursor.getLong(musicCursor.getColumnIndex
                        (MediaStore.Audio.Artists._ID));
                String thisArtist = musicCursor.getString(musicCursor.getColumnIndex
                        (MediaStore.Audio.Artists.ARTIST));

                PlaybackState.artists.add(new Artist(String.valueOf(thisId),thisArtist,"null","null"));
            }
            while (musicCursor.moveToNext());
        }
        if (musicCursor != null)
            musicCursor.close();
    }
    /**
     * The no-data layout is inflated again on every empty call, and removeAllViews first keeps
     * repeated calls from stacking several copies inside emptyView.
     */
    public void updateEmptyView() {
        if (PlaybackState.artists.size() > 0) {
            artistList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            artistList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();

            View child = ((LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_err_nodata, null);
            TextView emptyText = child.findViewById(R.id.tv_empty_msg);
            emptyText.setText(emptyMessage);

            // The retry button in the shared no-data layout is hidden because this page offers no
            // retry.
            child.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(child);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops menu items added by the host or other pages, so only this page's
        // search item shows.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView=(SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener=new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String newText) {
            // Returning false leaves the submit to the SearchView's default handling, since
            // filtering already happens on each change.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Filtering runs only while the search field is expanded and the adapter exists, so
            // text changes before the first load are ignored.
            if(artistAdapter!=null && !searchView.isIconified()) {
                artistAdapter.getFilter().filter(newText);
                artistAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);

        playerController = new PlayerController(getActivity(), new SongPlayListener() {
            @Override
            public void onClick(int pos, String type) {
                // The artist comes from the adapter at the tapped position, and its id and name go
                // to the next screen as the "id" and "name" extras, with "type" set to the artist
                // string resource.
                Intent i = new Intent(getActivity(), SongByOfflineActivity.class);
                i.putExtra("type", getString(R.string.artist));
                i.putExtra("id", artistAdapter.getArtist(pos).getId());
                i.putExtra("name", artistAdapter.getArtist(pos).getName());
                startActivity(i);
            }
        });
        emptyMessage=getString(R.string.err_no_artist_found);
        progressBar = rootView.findViewById(R.id.pb_cat);
        emptyView = rootView.findViewById(R.id.fl_empty);
        artistList = rootView.findViewById(R.id.rv_cat);
        // Three cells per row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
        artistList.setLayoutManager(mLayoutManager);
        artistList.setItemAnimator(new DefaultItemAnimator());
        artistList.setHasFixedSize(true);
        artistList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                playerController.openItem(position, "");
            }
        }));
        setHasOptionsMenu(true);
        // A page that was made visible before its view existed loads now.
        setUserVisibleHint(getUserVisibleHint());
        return rootView;
    }

    class LoadArtistsTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            emptyView.setVisibility(View.GONE);
            artistList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // When getActivity() returns null, nothing is touched and the progress bar is left as
            // it is.
            if (getActivity() != null) {
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // Skipping the query when the shared list already has artists lets a recreated view
            // reuse the earlier result instead of adding every artist a second time.
            if (PlaybackState.artists.size()==0)
                loadArtists();
            return null;
        }
    }
}
