/*
 * Shows a searchable list of the music files that MediaStore reports on the device. onCreateView
 * wires a PlayerController and then starts LoadSongsTask. That task hides everything and shows the
 * progress bar, fills songs on a worker thread through loadDeviceSongs, and then builds the
 * adapter and picks the list or the empty view on the main thread. When the player callback fires,
 * it copies the loaded songs into the shared play queue and starts PlayerService with the play
 * action. While the fragment is started it is registered on the event bus, so an equalizer change
 * event redraws the rows.
 */
package app.dashboard;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SongAdapter;
import app.interfaces.ItemClickListener;
import app.interfaces.SongPlayListener;
import app.item.EqualizerChangeEvent;
import app.item.Song;
import app.utils.EventBusHelper;
import app.utils.PlayerController;

import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.PlayerService;
import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static app.utils.PlaybackState.isOnline;
import static app.utils.PlaybackState.playPosition;
import static app.utils.PlaybackState.playQueue;

public class DeviceSongsFragment extends Fragment {
    PlayerController playerController;
    /**
     * The worker thread fills this list in loadDeviceSongs. The adapter and the play queue later
     * read it on the main thread.
     */
    ArrayList<Song> songs;
    SongAdapter songAdapter;
    RecyclerView songList;
    CircularProgressBar progressBar;
    FrameLayout emptyView;
    /**
     * Starts empty and is replaced in onCreateView by the "no songs found" string, which
     * updateEmptyState shows.
     */
    String emptyMessage = "";
    /**
     * Set in onCreateOptionsMenu. The query listener is attached only there, so the listener never
     * sees this field unset.
     */
    SearchView searchView;
    /** The application's context, which the background load uses after the screen is gone too. */
    Context appContext;
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to SearchView, because filtering already
            // happens as the user types.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Before the load finishes songAdapter is null, so typing is ignored. A collapsed
            // (iconified) search view also skips filtering.
            if (null != songAdapter && !searchView.isIconified()) {
                songAdapter.getFilter().filter(query);
                songAdapter.notifyDataSetChanged();
            }
            // Returning true marks the change as handled.
            return true;
        }
    };

    @Override
    public View onCreateView(
            LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.activity_song_by_cat, viewGroup, false);

        playerController = new PlayerController(getActivity(), new SongPlayListener() {
            @Override
            public void onClick(int position, String type) {
                // Marks the queue as local files rather than online songs.
                isOnline = false;
                // The whole loaded list becomes the queue, and position is used as an index into
                // it.
                playQueue.clear();
                playQueue.addAll(songs);
                playPosition = position;
                Intent playService = new Intent(getActivity(),
                        PlayerService.class);
                playService.setAction("action.ACTION_PLAY");
                // Needs an attached activity, because getActivity() is dereferenced here.
                getActivity().startService(playService);
            }
        });

        emptyMessage = getString(R.string.err_no_songs_found);
        appContext = getActivity().getApplicationContext();
        // A fresh list for each created view. LoadSongsTask clears it again before it loads.
        songs = new ArrayList<>();

        //get views
        progressBar = rootView.findViewById(R.id.pb_song_by_cat);
        emptyView = rootView.findViewById(R.id.fl_empty);
        songList = rootView.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(linearLayoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);

        //execute loader
        new LoadSongsTask().execute();

        // Without this flag onCreateOptionsMenu is never called, and no search view would exist.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clears items put there by the host or by other fragments, so that only this search menu
        // shows.
        menu.clear();
        menuInflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        // COLLAPSE_ACTION_VIEW lets the search box fold back into an icon, which is the state the
        // isIconified check tests.
        androidx.core.view.MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sticky events are delivered on registration, so an equalizer change posted while the
        // fragment was stopped arrives here.
        EventBusHelper.getInstance().register(this);
    }

    @Override
    public void onStop() {
        // Paired with the registration in onStart. Without it the bus would keep calling into a
        // stopped fragment.
        EventBusHelper.getInstance().unregister(this);
        super.onStop();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(EqualizerChangeEvent equalizerChangeEvent) {
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
        // Removing the sticky event stops it being delivered again at the next registration, both
        // here and in any other subscriber that registers later.
        EventBusHelper.getInstance().removeStickyEvent(equalizerChangeEvent);

    }

    /**
     * The String type parameters are unused. The task takes no arguments and returns null, and the
     * results go straight into songs.
     */
    class LoadSongsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            loadDeviceSongs();
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work, so a rerun does not append to
            // songs left over from an earlier load.
            songs.clear();
            emptyView.setVisibility(View.GONE);
            songList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // Views are updated only when getActivity() is non-null. Otherwise the progress bar
            // stays as onPreExecute left it.
            if (getActivity() != null) {
                showSongs();
                progressBar.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Builds a selection for music rows whose file path lies under one folder. On Android Q and
     * later this is the public Music directory. Earlier versions use a folder named after the
     * app_name string at the root of external storage.
     */
    private void loadDeviceSongs() {
        String selection = "";
        Cursor cursor = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The trailing "%" in LIKE matches every file under the folder, subfolders included.
            // For example, with external storage at /storage/emulated/0 the Q pattern is
            // "/storage/emulated/0/Music/%".
            selection = MediaStore.Audio.Media.IS_MUSIC + " !=0" + " AND " + MediaStore.Audio.Media.DATA
                    + " LIKE '" + Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_MUSIC) + "/" + "%'";

            // A null projection returns all columns. Rows are sorted by display name in ascending
            // order.
            cursor = appContext.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, null,
                    MediaStore.Audio.Media.DISPLAY_NAME + " ASC");
        } else {
            selection = MediaStore.Audio.Media.IS_MUSIC + " !=0" + " AND " + MediaStore.Audio.Media.DATA
                    + " LIKE '" + Environment.getExternalStorageDirectory().getPath() + "/" + appContext.getString(R.string.app_name) + "/" + "%'";

            cursor = appContext.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, null,
                    MediaStore.Audio.Media.DISPLAY_NAME + " ASC");

        }


        // The query can return null. In that case songs stays empty and the empty view is shown.
        if (cursor != null) {
            // moveToFirst returns false on an empty cursor, so the do-while body is skipped.
            if (cursor.moveToFirst()) {
                do {
                    String id = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                    String trackTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                    String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    String uri = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    String albumId = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                    // MediaStore gives the duration in milliseconds. playerController turns it
                    // into the display string.
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    String formattedDuration = playerController.formatDuration(duration);
                    // Joins a title line and an artist line with "</br>" between them.
                    String data = appContext.getString(R.string.title) + " - " + trackTitle + "</br>" + appContext.getString(R.string.artist) + " - " + artist;
                    songs.add(new Song(id, "", "", artist, uri, albumId, albumId, trackTitle, formattedDuration, data, "0", "0", "0", "0"));
                } while (cursor.moveToNext());
            }
            // Closed once all rows have been read. Reaching here needs a non-null cursor.
            cursor.close();
        }
    }


    /**
     * Builds a new adapter over the same songs list on every load, then updates the visibility of
     * the list and the empty view.
     */
    private void showSongs() {
        songAdapter = new SongAdapter(getActivity(), songs, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The type argument is empty. This fragment's SongPlayListener ignores the type
                // and always plays the queue.
                playerController.openItem(position, "");
            }

            @Override
            public void onDataChanged() {

            }
        }, "");
        songList.setAdapter(songAdapter);
        updateEmptyState();
    }

    public void updateEmptyState() {
        if (songs.size() > 0) {
            //list visible
            songList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            //empty view
            songList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Clears any layout added by an earlier call, so repeated empty results do not stack
            // copies.
            emptyView.removeAllViews();
            // getContext() must be non-null. onPostExecute reaches here only while the activity is
            // present.
            View emptyLayout = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_err_nodata, null);
            TextView tv_empty_msg = emptyLayout.findViewById(R.id.tv_empty_msg);
            tv_empty_msg.setText(emptyMessage);
            View btn_empty_try = emptyLayout.findViewById(R.id.btn_empty_try);
            // The retry button is hidden because this screen gives it no action.
            btn_empty_try.setVisibility(View.GONE);
            emptyView.addView(emptyLayout);
        }
    }
}
