/*
 * Shows the user's playlists from PlaylistRepository in a two-column grid and lets the user add
 * one through a dialog. The fragment keeps a single list, playlists, filled from
 * loadPlaylists(true) when the view is created. After each add, its contents are replaced with the
 * list addPlaylist returns. The adapter is built over that same list object, so changes reach the
 * screen through notifyDataSetChanged. showEmptyState switches between the grid and a no-playlist
 * message after the first load, after each add and when the adapter reports a change. Taps go to
 * playerController.openItem, whose listener opens SongByMyPlaylistActivity with the chosen
 * playlist under "item".
 */
package app.dashboard;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.R;
import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.SongByMyPlaylistActivity;

import app.adapter.PlaylistAdapter;
import app.interfaces.ItemClickListener;
import app.interfaces.SongPlayListener;
import app.item.Playlist;
import app.utils.PlayerController;
import app.utils.PlaylistRepository;

import java.util.ArrayList;

public class PlaylistFragment extends Fragment {

    Button addPlaylistButton;
    RecyclerView playlistRecycler;
    PlaylistAdapter playlistAdapter;
    ArrayList<Playlist> playlists;
    FrameLayout emptyContainer;

    PlayerController playerController;
    PlaylistRepository playlistRepository;

    SearchView searchView;

    /**
     * Builds a new dialog with no title on each call. Add saves a name and closes the dialog; the
     * close icon only dismisses it.
     */
    private void showAddPlaylistDialog() {


        // Held as a final local so the posted runnable below can show the keyboard.
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);
        final EditText playlistText = dialog.findViewById(R.id.et_dialog_addplay);
        ImageView close = dialog.findViewById(R.id.iv_addplay_close);
        Button add = dialog.findViewById(R.id.button_addplay_add);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A name that is empty after trimming is ignored and the dialog stays open. The
                // untrimmed text is what gets passed to addPlaylist.
                if (!playlistText.getText().toString().trim().isEmpty()) {

                    // Clearing and refilling keeps the list object the adapter holds. Assigning a
                    // new list to the field would leave the adapter showing the old contents.
                    playlists.clear();
                    // The same flag, true, is passed here as to loadPlaylists in onCreateView.
                    playlists.addAll(playlistRepository.addPlaylist(playlistText.getText().toString(), true));
                    Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    playlistAdapter.notifyDataSetChanged();
                    showEmptyState();
                    dialog.dismiss();
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });



        // A transparent window background lets the dialog layout's own background show. The
        // animation style is set before show.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        // Width fills the screen; height wraps the dialog's content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Posted to run after the current main-thread work, once show has been called, so the
        // keyboard is requested for the text field.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(playlistText,0);
                playlistText.requestFocus();
            }

        });

    }

    /**
     * Decides from the fragment's list, not from the adapter's filtered view.
     */
    private void showEmptyState(){

        if (playlists.size() > 0) {

            emptyContainer.setVisibility(View.GONE);
            playlistRecycler.setVisibility(View.VISIBLE);
        } else {

            emptyContainer.setVisibility(View.VISIBLE);
            playlistRecycler.setVisibility(View.GONE);

            // Clearing first keeps repeated calls from stacking more than one message view.
            emptyContainer.removeAllViews();
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            TextView textView = view.findViewById(R.id.tv_empty_msg);
            textView.setText(getString(R.string.err_no_playlist_found));
            View button = view.findViewById(R.id.btn_empty_try);
            // The retry button in the shared no-data layout is hidden.
            button.setVisibility(View.GONE);
            emptyContainer.addView(view);

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Removes items already in the menu before the search item is inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_search,menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        androidx.core.view.MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {

            // Returning false leaves submit handling to the SearchView.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {

            // Filters only while the search field is expanded, since isIconified is true when it
            // is collapsed.
            if( playlistAdapter != null && !searchView.isIconified() ){
                playlistAdapter.getFilter().filter(s);
                playlistAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_my_playlist,container,false);

        playlistRepository = new PlaylistRepository(getActivity());

        playerController = new PlayerController(getActivity(), new SongPlayListener() {
            @Override
            public void onClick(int position,String type) {

                Intent intent = new Intent(getActivity(), SongByMyPlaylistActivity.class);
                // The playlist is taken from the adapter at the tapped position and passed under
                // the "item" extra.
                intent.putExtra("item",playlistAdapter.getPlaylist(position));
                startActivity(intent);
            }
        });


        playlists = new ArrayList<>();
        // Loaded synchronously while the view is built, before the adapter is created over this
        // list.
        playlists.addAll(playlistRepository.loadPlaylists(true));

        addPlaylistButton = rootView.findViewById(R.id.button_add_myplaylist);
        emptyContainer = rootView.findViewById(R.id.fl_empty);
        playlistRecycler = rootView.findViewById(R.id.rv_myplaylist);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),2);
        playlistRecycler.setLayoutManager(layoutManager);
        playlistRecycler.setItemAnimator(new DefaultItemAnimator());
        playlistRecycler.setHasFixedSize(true);
        playlistRecycler.setNestedScrollingEnabled(false);


        addPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showAddPlaylistDialog();



            }
        });


        // The adapter holds the same playlists list. Its onDataChanged callback runs
        // showEmptyState, so changes made through the adapter also switch between grid and
        // message.
        playlistAdapter = new PlaylistAdapter(getActivity(), playlists, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {

                playerController.openItem(position,"");

            }

            @Override
            public void onDataChanged() {

                showEmptyState();

            }
        },true);

        playlistRecycler.setAdapter(playlistAdapter);
        // Sets the first visible state for the playlists just loaded.
        showEmptyState();
        setHasOptionsMenu(true);



        return rootView;
    }

}
