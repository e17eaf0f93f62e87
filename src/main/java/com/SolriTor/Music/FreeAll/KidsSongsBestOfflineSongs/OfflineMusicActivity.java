/*
 * Shows the device's music library as four swipeable tabs (Songs, Albums, Artists, Playlists)
 * under a tab strip, with the drawer locked shut and an up arrow in the action bar. The titles
 * array sets both the page count and the tab labels, and getItem must build the pages in that same
 * order. Each page is told its own position when it is created, and all four pages are kept alive
 * once built.
 */
package com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.dashboard.AlbumsFragment2;
import app.dashboard.ArtistFragment;
import app.dashboard.PlaylistFragment2;
import app.dashboard.SongFragment;

import com.google.android.material.tabs.TabLayout;

/**
 * The device library: Songs, Albums, Artists and Playlists tabs. The pages load when they become
 * visible to the user.
 */
public class OfflineMusicActivity extends BaseActivity {
    /**
     * Tab labels in page order. Its length is the pager's page count and also sets the offscreen
     * limit below, so a new tab needs an entry here and a matching case in getItem.
     */
    final int[] titles = {R.string.songs, R.string.albums, R.string.tab_artists, R.string.tab_playlists};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_offline_music, content);
        // drawerLayout and the action bar are inherited and are only touched after super.onCreate.
        // Locking the drawer closed means this screen is left with the up arrow, not a drawer
        // swipe.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        getSupportActionBar().setTitle(R.string.music_library);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager viewPager = findViewById(R.id.vp_offline);
        // With BEHAVIOR_SET_USER_VISIBLE_HINT, the adapter tells each page through
        // setUserVisibleHint whether it is the one on screen.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return SongFragment.newInstance(position);
                    case 1:
                        return AlbumsFragment2.newInstance(position);
                    case 2:
                        return ArtistFragment.newInstance(position);
                    // Covers position 3. getCount keeps positions within 0 to 3, so no other value
                    // reaches this branch.
                    default:
                        return PlaylistFragment2.newInstance(position);
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Position indexes titles directly. For example, position 2 gives the text of
                // R.string.tab_artists.
                return getString(titles[position]);
            }
        });
        // All pages exist from the start, so a page made visible already has its view to load into.
        viewPager.setOffscreenPageLimit(titles.length - 1);
        ((TabLayout) findViewById(R.id.tabs_offline)).setupWithViewPager(viewPager);
    }
}
