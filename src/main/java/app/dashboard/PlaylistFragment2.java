/*
 * Lists the user's saved playlists from PlaylistRepository in a two-column grid, lets the user add
 * a playlist through a dialog, and filters the grid by search text. The fragment keeps one
 * playlists list, passed to the adapter, and every reload clears and refills that list in place
 * and then notifies the adapter, rather than swapping in a new list. Reloads happen in
 * onCreateView, when the page becomes visible, on each onResume after the first, and after a
 * playlist is added. A tap passes its position to PlayerController, whose listener opens
 * SongByOFFPlaylistActivity with the adapter's Playlist at that position as the "item" extra.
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
import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.SongByOFFPlaylistActivity;

import app.adapter.PlaylistAdapter;
import app.interfaces.ItemClickListener;
import app.interfaces.SongPlayListener;
import app.item.Playlist;
import app.utils.PlayerController;
import app.utils.PlaylistRepository;

import java.util.ArrayList;

public class PlaylistFragment2 extends Fragment {
    PlaylistRepository playlistRepository;
    PlayerController playerController;
    Button addButton;
    RecyclerView playlistList;
    FrameLayout emptyView;
    PlaylistAdapter playlistAdapter;
    /**
     * Created in onCreateView and handed to the adapter, so it must be emptied and refilled rather
     * than reassigned, or the adapter would no longer show the loaded data.
     */
    ArrayList<Playlist> playlists;
    /**
     * The first onResume call only sets this to true. Every later call reloads playlists from the
     * repository.
     */
    Boolean loaded = false;
    SearchView searchView;

    public static PlaylistFragment2 newInstance(int pos) {
        return new PlaylistFragment2();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String newText) {
            // Returning false leaves the submit to the SearchView's default handling, since
            // filtering happens on every change.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Filters only while the search field is expanded; returning true marks the change as
            // handled either way.
            if (playlistAdapter != null && !searchView.isIconified()) {
                playlistAdapter.getFilter().filter(newText);
                playlistAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_playlist, container, false);
        playlistRepository = new PlaylistRepository(getActivity());

        playerController = new PlayerController(getActivity(), new SongPlayListener() {
            @Override
            public void onClick(int pos, String type) {
                Intent i = new Intent(getActivity(), SongByOFFPlaylistActivity.class);
                i.putExtra("item", playlistAdapter.getPlaylist(pos));
                startActivity(i);
            }
        });

        playlists = new ArrayList<Playlist>();
        playlists.addAll(playlistRepository.loadPlaylists(false));
        addButton = rootView.findViewById(R.id.button_add_myplaylist);
        emptyView = rootView.findViewById(R.id.fl_empty);
        playlistList = rootView.findViewById(R.id.rv_myplaylist);
        // Two cells per row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        playlistList.setLayoutManager(mLayoutManager);
        playlistList.setItemAnimator(new DefaultItemAnimator());
        playlistList.setHasFixedSize(true);
        playlistList.setNestedScrollingEnabled(false);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddPlaylistDialog();
            }
        });
        // The adapter calls onDataChanged when its data changes, which keeps the empty view in
        // step with the list. onItemClick forwards the position to PlayerController.
        playlistAdapter = new PlaylistAdapter(getActivity(), playlists, new ItemClickListener() {
            @Override
            public void onDataChanged() {
                updateEmptyView();
            }

            @Override
            public void onItemClick(int pos) {
                playerController.openItem(pos, "");
            }
        }, false);
        playlistList.setAdapter(playlistAdapter);
        updateEmptyView();
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Builds a new untitled dialog on each call from the add-playlist layout, with a name field, a
     * close icon and an add button.
     */
    private void showAddPlaylistDialog() {
        final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);
        final EditText dialog_name = dialog.findViewById(R.id.et_dialog_addplay);
        ImageView dialog_close = dialog.findViewById(R.id.iv_addplay_close);
        Button dialog_add = dialog.findViewById(R.id.button_addplay_add);

        dialog_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name that is empty or only whitespace is ignored and the dialog stays open.
                // The untrimmed text is what gets stored, so "  Rock " keeps its spaces.
                if (!dialog_name.getText().toString().trim().isEmpty()) {
                    playlists.clear();
                    // addPlaylist returns the full playlist collection, which replaces the
                    // contents of the shared list so the new entry appears with the others.
                    playlists.addAll(playlistRepository.addPlaylist(dialog_name.getText().toString(), false));
                    Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    playlistAdapter.notifyDataSetChanged();
                    updateEmptyView();
                    dialog.dismiss();
                }
            }
        });
        dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The transparent window background lets the dialog layout's own background and shape
        // show.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        dialog.show();
        // The size is set after show() so the dialog spans the full screen width and is only as
        // tall as its content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // open the keyboard for the name field
        new Handler().post(new Runnable() {
            @Override
            public void run()  {
                // Posting to the Handler defers this until the current message finishes, when the
                // dialog's window has been shown, so the keyboard request targets a visible field.
                inputMethodManager.showSoftInput(dialog_name, 0);
                dialog_name.requestFocus();
            }
        });
    }

    /**
     * Same toggle as the other list pages, but the message is always the no-playlist string
     * resource and the retry button is hidden.
     */
    private void updateEmptyView() {
        if (playlists.size() > 0) {
            emptyView.setVisibility(View.GONE);
            playlistList.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            playlistList.setVisibility(View.GONE);
            emptyView.removeAllViews();

            View child = ((LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_err_nodata, null);
            TextView emptyText = child.findViewById(R.id.tv_empty_msg);
            emptyText.setText(getString(R.string.err_no_playlist_found));

            child.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(child);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The adapter is null until onCreateView has run, so a visibility change before then does
        // nothing, and onCreateView loads the list itself.
        if (isVisibleToUser && playlistAdapter!=null) {
            playlists.clear();
            playlists.addAll(playlistRepository.loadPlaylists(false));
            playlistAdapter.notifyDataSetChanged();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        // The first call, while loaded is false, only sets the flag; onCreateView has already
        // loaded the data by then.
        if (loaded && playlistAdapter!=null) {
            playlists.clear();
            playlists.addAll(playlistRepository.loadPlaylists(false));
            playlistAdapter.notifyDataSetChanged();
        } else {
            loaded = true;
        }

        super.onResume();
    }

}
