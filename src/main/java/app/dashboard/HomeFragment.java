/*
 * Home screen that loads banner categories from the server and sends search queries to
 * SearchResultsFragment. loadBanners checks the network through PlayerController and runs
 * ArtistLoader on serverUrl. The loader's listener shows progress when it starts; when it ends it
 * fills the banner list, can seed an empty play queue with mostly-played songs and shows the
 * now-playing bar. A load failure or a missing network shows the internet error layout with a
 * message and a retry button that calls loadBanners again. A banner tap goes through
 * RecyclerItemClickListener to playerController.openItem with the banner type, and that callback
 * opens SongByCatActivity.
 */
package app.dashboard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BannerAdapter;
import app.task.ArtistLoader;
import app.interfaces.ArtistLoadListener;
import app.interfaces.SongPlayListener;
import app.item.Artist;
import app.item.CategoryItem;
import app.item.EqualizerChangeEvent;
import app.item.Song;
import app.utils.PlayerController;
import app.utils.PlaylistRepository;
import app.utils.RecyclerItemClickListener;

import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.BaseActivity;
import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.PlayerService;
import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.R;
import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.SongByCatActivity;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import static app.utils.PlaybackState.isOnline;
import static app.utils.PlaybackState.playPosition;
import static app.utils.PlaybackState.playQueue;
import static app.utils.PlaybackState.searchText;
import static app.utils.PlaybackState.serverUrl;

public class HomeFragment extends Fragment {
    PlaylistRepository favoritesStore;
    PlayerController playerController;
    ArrayList<Song> songs;
    /**
     * The adapter holds this same list, and results are appended with addAll.
     */
    ArrayList<CategoryItem> banners;
    BannerAdapter bannerAdapter;
    RecyclerView bannerList;
    CircularProgressBar progressBar;
    FrameLayout emptyView;
    LinearLayout homeLayout;
    /**
     * Holds the message for the most recent outcome. Only the failure and offline paths write it
     * into the empty view.
     */
    String emptyMessage;
    SearchView searchView;
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // The text is URL-encoded so it can go into a URL. For example "kids song" becomes
            // "kids%20song", and "&" becomes "%26".
            searchText = Uri.encode(query);
            // Created afresh for each submitted query. searchText is set just before this.
            SearchResultsFragment searchSongsFragment = new SearchResultsFragment();

            FragmentManager fragmentManager = getParentFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Expects this fragment to have been added under the R.string.home tag. The
            // transaction hides it rather than removing it.
            fragmentTransaction.hide(fragmentManager.findFragmentByTag(getString(R.string.home)));
            fragmentTransaction.add(R.id.fragment, searchSongsFragment, getString(R.string.search));
            // Adding to the back stack means a back press removes the search fragment and shows
            // home again.
            fragmentTransaction.addToBackStack(getString(R.string.search));
            fragmentTransaction.commit();
            // Returning true tells SearchView the submit was handled.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Typing alone does nothing on this screen, and searching starts only on submit.
            return false;
        }
    };

    @Override
    public View onCreateView(
            LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_home, viewGroup, false);
        setHasOptionsMenu(true);

        playerController = new PlayerController(getActivity(), new SongPlayListener() {
            @Override
            public void onClick(int position, String type) {
                // The type string chooses the branch. With the songs type, playback starts at
                // position. With the banner type, the banner at position is opened in
                // SongByCatActivity.
                if (type.equals(getString(R.string.songs))) {
                    isOnline = true;
                    playQueue.clear();
                    playPosition = position;
                    Intent playService = new Intent(getActivity(),
                            PlayerService.class);
                    playService.setAction("action.ACTION_PLAY");
                    getActivity().startService(playService);

                } else if (type.equals(getString(R.string.banner))) {
                    Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                    intent.putExtra("type", getString(R.string.banner));
                    // position indexes banners, so it must match the adapter row that was tapped.
                    intent.putExtra("id", banners.get(position).getId());
                    intent.putExtra("name", banners.get(position).getName());
                    intent.putExtra("songs", banners.get(position).getSongs());
                    startActivity(intent);

                }

            }
        });
        favoritesStore = new PlaylistRepository(getActivity());

        songs = new ArrayList<>();
        banners = new ArrayList<>();

        //get views
        progressBar = rootView.findViewById(R.id.pb_home);
        emptyView = rootView.findViewById(R.id.fl_empty);
        // getContext() is safe here because onCreateView runs while the fragment is attached.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The internet error layout is added once here. Later calls only set its message and
        // toggle the visibility of emptyView.
        View emptyLayout = inflater.inflate(R.layout.layout_err_internet, null);
        emptyView.addView(emptyLayout);
        View btn_empty_try = emptyLayout.findViewById(R.id.btn_empty_try);
        // Retry reruns the same network check and load as the first attempt.
        btn_empty_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBanners();
            }
        });
        bannerList = rootView.findViewById(R.id.rv_home_banner);
        LinearLayoutManager bannerLayoutManager = new LinearLayoutManager(getActivity());
        bannerList.setLayoutManager(bannerLayoutManager);
        bannerList.setItemAnimator(new DefaultItemAnimator());
        bannerList.setHasFixedSize(true);
        // Disables nested scrolling so the list does not take part in a parent's nested scrolling.
        bannerList.setNestedScrollingEnabled(false);

        //set adapter
        bannerAdapter = new BannerAdapter(getActivity(), banners);
        bannerList.setAdapter(bannerAdapter);

        homeLayout = rootView.findViewById(R.id.ll_home);

        // Starts the first load as soon as the views and the adapter exist.
        loadBanners();
        //implement item click from recycler view
        bannerList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Passing the banner type sends the tap to the banner branch of the
                // SongPlayListener.
                playerController.openItem(position, getString(R.string.banner));
            }
        }));

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
        menuInflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        androidx.core.view.MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Without a network it shows the offline message straight away and starts no loader.
     */
    private void loadBanners() {
        if (playerController.isNetworkAvailable()) {
            ArtistLoader artistLoader = new ArtistLoader(new ArtistLoadListener() {
                @Override
                public void onStart() {
                    // Hides the error and the content while loading, so only the progress bar is
                    // visible.
                    emptyView.setVisibility(View.GONE);
                    homeLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onEnd(String status, ArrayList<CategoryItem> categoryItems, ArrayList<EqualizerChangeEvent> albums, ArrayList<Artist> artists, ArrayList<Song> mostlyPlayed) {
                    // Results are applied only while getActivity() is non-null. Otherwise they are
                    // dropped.
                    if (getActivity() != null) {
                        // A status of "1" is treated as success. Any other value takes the server
                        // error path.
                        if (status.equals("1")) {
                            banners.addAll(categoryItems);
                            bannerAdapter.notifyDataSetChanged();
                            // Seeds the queue only when nothing is queued yet. For example, with
                            // an empty queue and 5 mostly-played songs the queue gets all 5, and
                            // the first is shown as now playing.
                            if (playQueue.size() == 0 && mostlyPlayed.size() > 0) {
                                playQueue.addAll(mostlyPlayed);
                                isOnline = true;
                                ((BaseActivity) getActivity()).showNowPlaying(playQueue.get(0), "home");
                            }

                            homeLayout.setVisibility(View.VISIBLE);
                            // Stored for later use only. The empty view stays hidden on success.
                            emptyMessage = getString(R.string.err_no_artist_found);

                        } else {
                            emptyMessage = getString(R.string.err_server);
                            ((TextView) emptyView.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        // Hidden on both the success and the failure path.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
            // serverUrl is the loader's only argument.
            artistLoader.execute(serverUrl);
        } else {
            // The offline path sets the message itself, because no loader callback will run.
            emptyMessage = getString(R.string.err_internet_not_conn);
            ((TextView) emptyView.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

}
