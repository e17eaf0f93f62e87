/*
 * Hosts a bottom navigation bar with four items and a centre button, and swaps the content shown
 * in R.id.fragment_dash. onCreateView adds the bar items, shows HomeFragment and maps each tapped
 * index to a new fragment through switchFragment. switchFragment commits one transaction and sets
 * the action bar title. Each tab tap builds a fresh fragment instance rather than reusing an
 * earlier one.
 */
package app.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.MainActivity;
import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.OfflineMusicActivity;
import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.R;
import com.irfaan008.irbottomnavigation.SpaceItem;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.irfaan008.irbottomnavigation.SpaceOnClickListener;

import app.utils.PlayerController;

public class DashboardFragment extends Fragment {

    androidx.fragment.app.FragmentManager fragmentManager;
    /**
     * Static, so all DashboardFragment instances share the bar most recently assigned in
     * onCreateView.
     */
    static SpaceNavigationView bottomNav;
    PlayerController playerController;

    /**
     * Commits one transaction for a fragment tagged with title, then writes title to the host's
     * action bar. The host is cast to MainActivity, so this must run while attached to that
     * activity.
     */
    public void switchFragment(Fragment fragment, String title) {

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Only the search title takes this path. Any other title goes through replace() and skips
        // the addToBackStack(title) call.
        if (title.equals(getString(R.string.search))) {

            // search is shown on top of the current fragment and kept on the back stack
            transaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            transaction.add(R.id.fragment_dash, fragment, title);
            transaction.addToBackStack(title);

        } else {

            // replace swaps out what the container holds and is not added to the back stack, so
            // Back does not return to the previous tab.
            transaction.replace(R.id.fragment_dash, fragment, title);

        }

        transaction.commit();

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_dashboard, container, false);

        setHasOptionsMenu(true);

        playerController = new PlayerController(getActivity());

        // Tab fragments are placed through the manager that holds this fragment, not through a
        // child manager.
        fragmentManager = getParentFragmentManager();

        bottomNav = view.findViewById(R.id.space);
        // Hands the saved state to the bar before its items are added.
        bottomNav.initWithSaveInstanceState(savedInstanceState);

        bottomNav.addSpaceItem(new SpaceItem(getString(R.string.home), R.mipmap.ic_home_bottom));
        bottomNav.addSpaceItem(new SpaceItem(getString(R.string.recent), R.mipmap.ic_recent));
        bottomNav.addSpaceItem(new SpaceItem(getString(R.string.categories), R.mipmap.ic_categories));
        bottomNav.addSpaceItem(new SpaceItem(getString(R.string.latest), R.mipmap.ic_latest));

        // Home is shown as soon as the view is built, with no tap needed.
        switchFragment(new HomeFragment(), getString(R.string.home));

        bottomNav.setSpaceOnClickListener(new SpaceOnClickListener() {
            @Override
            public void onItemClick(int index, String title) {

                // Indices follow the addSpaceItem order above. Index 1 uses the recently_played
                // title, although its bar item is labelled with recent.
                switch (index) {

                    case 0:

                        switchFragment(new HomeFragment(), getString(R.string.home));
                        break;

                    case 1:

                        switchFragment(new RecentSongsFragment(), getString(R.string.recently_played));
                        break;

                    case 2:

                        switchFragment(new CategoriesFragment(), getString(R.string.categories));
                        break;

                    case 3:

                        switchFragment(new LatestFragment(), getString(R.string.latest));
                        break;

                }

            }

            // The centre button starts OfflineMusicActivity instead of switching fragments.
            @Override
            public void onCentreButtonClick() {

                Intent intent = new Intent(getActivity(), OfflineMusicActivity.class);
                startActivity(intent);

            }

            // Reselecting the current tab does nothing, so the fragment already shown is kept.
            @Override
            public void onItemReselected(int index, String title) {

            }

        });

        return view;

    }

}
