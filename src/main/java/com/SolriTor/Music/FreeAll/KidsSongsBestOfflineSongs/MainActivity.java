/*
 * Runs the main screen of the app. Drawer selections either swap the content fragment or start
 * another activity, and an interstitial ad can be placed in front of that navigation once per
 * adInterval selections. onCreate inflates the content, starts loading the first ad, creates the
 * player controller and the data loader, and loads data either after a network fetch or at once
 * when offline. It then shows the dashboard. Every fragment change goes through replaceFragment.
 * replaceFragment keeps the dashboard at the bottom and stacks other screens above it, and
 * onBackPressed unwinds that stack. The activity state shared by these paths is fragmentManager,
 * navClickCount and interstitialAd.
 */
package com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dashboard.AlbumsFragment;
import app.dashboard.CategorySongsFragment;
import app.dashboard.DashboardFragment;
import app.dashboard.DeviceSongsFragment;
import app.dashboard.FavoritesFragment;
import app.dashboard.PlaylistFragment;
import app.interfaces.FetchListener;
import app.interfaces.LoadListener;
import app.task.FetchDataTask;
import app.utils.DataLoader;
import app.utils.PlaybackState;
import app.utils.PlayerController;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import java.util.EventListener;

/**
 * Serves as the drawer's item listener: onCreate registers this instance on navigationView. The
 * views it uses without declaring them here (drawer dialog, slidingPanel, navigationView,
 * loadingView) are inherited from BaseActivity.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, EventListener {

    /**
     * Holds the title most recently passed to replaceFragment; it is assigned before the
     * transaction is built.
     */
    String currentTitle = "";

    /**
     * Holds the support fragment manager, assigned in onCreate before showDashboard runs. The back
     * handler, every drawer case and the permission callback all pass this same instance to
     * replaceFragment.
     */
    FragmentManager fragmentManager;
    /**
     * Is created in onCreate with this activity. It colours the status bar, answers the network
     * check that chooses between fetching and loading directly, and receives onDataLoaded from the
     * DataLoader listener.
     */
    PlayerController playerController;
    /**
     * Loads data and reports completion through its LoadListener. load() is called either from
     * fetchInitialData's onEnd or directly from onCreate when offline.
     */
    DataLoader dataLoader;

    /**
     * Holds the ad that is ready to show, or null. onAdLoaded callbacks fill it and
     * onAdFailedToLoad callbacks clear it. Each onAdShowedFullScreenContent also clears it, so one
     * loaded ad is shown at most once. All drawer cases read this single field.
     */
    InterstitialAd interstitialAd;

    /**
     * Counts drawer selections toward the next ad. It starts at 1, rises by one on each selection
     * below adInterval, and returns to 1 when an ad is dismissed or when the interval is reached
     * with no ad loaded.
     */
    int navClickCount = 1;
    /**
     * Sets how many selections pass between ad opportunities. With navClickCount starting at 1 and
     * this value at 3, the third selection is the first to reach the ad check.
     */
    int adInterval = 3;

    /**
     * Handles Back as a chain where only the first matching layer reacts to each press. The order
     * is: open drawer, showing dialog, expanded player panel, fragment back stack, and finally the
     * exit dialog.
     */
    @Override
    public void onBackPressed() {
        // Looks up the drawer on each press instead of caching it. onNavigationItemSelected does
        // the same lookup.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            // When getBackStackEntryCount() returns zero there is nothing to pop, so back asks
            // before leaving instead of closing the activity outright.
            if (fragmentManager.getBackStackEntryCount() != 0) {
                // Reads the tag at the list position equal to the back stack count. For example,
                // with one entry it reads getFragments().get(1), which is the fragment stacked
                // above the dashboard by replaceFragment's add branch.
                String current = fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()).getTag();
                // Treats the dashboard and home tags alike: either one shows the home title and
                // re-checks the home drawer item.
                if (current.equals(getString(R.string.dashboard)) || current.equals(getString(R.string.home))) {
                    current = getString(R.string.home);
                    navigationView.setCheckedItem(R.id.nav_home);
                }
                getSupportActionBar().setTitle(current);
                // Lets the base class pop the entry only after the title and the checked item have
                // been set.
                super.onBackPressed();
            } else {
                showExitDialog();
            }
        }
    }

    /**
     * Builds and shows the exit prompt that onBackPressed uses once the back stack is empty.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder;
        // Uses the ThemeDialog style from API 21 on, and the default dialog theme on older
        // releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(MainActivity.this, R.style.ThemeDialog);
        } else {
            builder = new AlertDialog.Builder(MainActivity.this);
        }
        builder.setTitle(getString(R.string.exit));
        builder.setIcon(R.drawable.logo);
        // Exit calls finishAffinity(), which finishes this activity and the activities below it in
        // the same task. Cancel has an empty listener, so the button only closes the dialog.
        builder.setMessage(getString(R.string.sure_exit))
                .setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finishAffinity();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNeutralButton(getString(R.string.rateapp), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String appPackageName = getPackageName();
                        try {
                            // Tries the market: URI first. An ActivityNotFoundException, raised
                            // when nothing handles that scheme, switches to the web address for
                            // the same package id.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                })

                .show();
    }

    /**
     * Each case follows one pattern, differing only in its destination. Below the interval, the
     * counter is incremented and the destination opens. At the interval with no ad loaded, the
     * counter is reset and the destination opens. At the interval with an ad loaded, the ad is
     * shown and navigation happens in the dismiss callback.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        final int id = item.getItemId();

        // The destinations are: dashboard, all songs, favourites, albums and playlist fragments;
        // OfflineMusicActivity and SettingActivity; and the device-songs fragment behind a storage
        // permission check.
        switch (id) {
            case R.id.nav_home:
                // The ad path is taken only when the counter has reached adInterval and an ad is
                // loaded. Navigation for this selection then waits inside the callback's
                // onAdDismissedFullScreenContent method. The counter stays at adInterval until
                // that method resets it.
                if (navClickCount == adInterval) {
                    if (interstitialAd != null) {
                        // The ad is shown first and its callback is attached after. The callback
                        // decides whether and when this selection navigates.
                        interstitialAd.show(MainActivity.this);
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                navClickCount = 1;
                                // Requests the next ad before navigating, so an ad can be ready by
                                // the time the counter comes back to adInterval.
                                AdRequest adRequest = new AdRequest.Builder().build();
                                InterstitialAd.load(MainActivity.this, getString(R.string.ads_interstitial), adRequest,
                                        new InterstitialAdLoadCallback() {
                                            @Override
                                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                                interstitialAd = null;
                                            }

                                            @Override
                                            public void onAdLoaded(InterstitialAd ad) {
                                                interstitialAd = ad;
                                            }
                                        });

                                // Navigates only after the ad has closed, so the new screen is not
                                // built while the ad covers the activity.
                                replaceFragment(
                                        new DashboardFragment(),
                                        getString(R.string.dashboard),
                                        fragmentManager
                                );
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {

                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Clearing the field means the next interval falls to the no-ad
                                // branch unless the reload in onAdDismissedFullScreenContent has
                                // already stored a new ad.
                                interstitialAd = null;
                            }
                        });
                    } else {
                        // With no ad loaded, the counter still resets. With adInterval 3, the next
                        // ad check comes after two more plain selections.
                        navClickCount = 1;
                        replaceFragment(
                                new DashboardFragment(),
                                getString(R.string.dashboard),
                                fragmentManager
                        );
                    }
                } else {
                    // Below the interval, for example with navClickCount 2, the count becomes 3
                    // and the dashboard opens. The next selection then takes the ad branch.
                    navClickCount++;
                    replaceFragment(
                            new DashboardFragment(),
                            getString(R.string.dashboard),
                            fragmentManager
                    );
                }
                break;
            // Uses the same counter and ad flow as nav_home, targeting CategorySongsFragment with
            // the all_songs title. Because the title differs from the dashboard string,
            // replaceFragment stacks it on the back stack.
            case R.id.nav_allsongs:
                if (navClickCount == adInterval) {
                    if (interstitialAd != null) {
                        interstitialAd.show(MainActivity.this);
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                navClickCount = 1;
                                AdRequest adRequest = new AdRequest.Builder().build();
                                InterstitialAd.load(MainActivity.this, getString(R.string.ads_interstitial), adRequest,
                                        new InterstitialAdLoadCallback() {
                                            @Override
                                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                                interstitialAd = null;
                                            }

                                            @Override
                                            public void onAdLoaded(InterstitialAd ad) {
                                                interstitialAd = ad;
                                            }
                                        });

                                replaceFragment(
                                        new CategorySongsFragment(),
                                        getString(R.string.all_songs),
                                        fragmentManager
                                );
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {

                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                interstitialAd = null;
                            }
                        });
                    } else {
                        navClickCount = 1;
                        replaceFragment(
                                new CategorySongsFragment(),
                                getString(R.string.all_songs),
                                fragmentManager
                        );
                    }
                } else {
                    navClickCount++;
                    replaceFragment(
                            new CategorySongsFragment(),
                            getString(R.string.all_songs),
                            fragmentManager
                    );
                }
                break;
            // Uses the same counter and ad flow, targeting FavoritesFragment with the favourite
            // title, which is also stacked above the dashboard.
            case R.id.nav_favourite:
                if (navClickCount == adInterval) {
                    if (interstitialAd != null) {
                        interstitialAd.show(MainActivity.this);
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                navClickCount = 1;
                                AdRequest adRequest = new AdRequest.Builder().build();
                                InterstitialAd.load(MainActivity.this, getString(R.string.ads_interstitial), adRequest,
                                        new InterstitialAdLoadCallback() {
                                            @Override
                                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                                interstitialAd = null;
                                            }

                                            @Override
                                            public void onAdLoaded(InterstitialAd ad) {
                                                interstitialAd = ad;
                                            }
                                        });

                                replaceFragment(
                                        new FavoritesFragment(),
                                        getString(R.string.favourite),
                                        fragmentManager
                                );
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                interstitialAd = null;
                            }
                        });
                    } else {
                        navClickCount = 1;
                        replaceFragment(
                                new FavoritesFragment(),
                                getString(R.string.favourite),
                                fragmentManager
                        );
                    }
                } else {
                    navClickCount++;
                    replaceFragment(
                            new FavoritesFragment(),
                            getString(R.string.favourite),
                            fragmentManager
                    );
                }
                break;
           // Uses the same counter and ad flow, targeting AlbumsFragment with the albums title.
           case R.id.nav_albums:
                if (navClickCount == adInterval) {
                    if (interstitialAd != null) {
                        interstitialAd.show(MainActivity.this);
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                navClickCount = 1;
                                AdRequest adRequest = new AdRequest.Builder().build();
                                InterstitialAd.load(MainActivity.this, getString(R.string.ads_interstitial), adRequest,
                                        new InterstitialAdLoadCallback() {
                                            @Override
                                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                                interstitialAd = null;
                                            }

                                            @Override
                                            public void onAdLoaded(InterstitialAd ad) {
                                                interstitialAd = ad;
                                            }
                                        });

                                replaceFragment(
                                        new AlbumsFragment(),
                                        getString(R.string.albums),
                                        fragmentManager
                                );
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                interstitialAd = null;
                            }
                        });
                    } else {
                        navClickCount = 1;
                        replaceFragment(
                                new AlbumsFragment(),
                                getString(R.string.albums),
                                fragmentManager
                        );
                    }
                } else {
                    navClickCount++;
                    replaceFragment(
                            new AlbumsFragment(),
                            getString(R.string.albums),
                            fragmentManager
                    );
                }
                break;
            // Uses the same counter and ad flow, targeting PlaylistFragment with the myplaylist
            // title.
            case R.id.nav_myplaylist:
                if (navClickCount == adInterval) {
                    if (interstitialAd != null) {
                        interstitialAd.show(MainActivity.this);
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                navClickCount = 1;
                                AdRequest adRequest = new AdRequest.Builder().build();
                                InterstitialAd.load(MainActivity.this, getString(R.string.ads_interstitial), adRequest,
                                        new InterstitialAdLoadCallback() {
                                            @Override
                                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                                interstitialAd = null;
                                            }

                                            @Override
                                            public void onAdLoaded(InterstitialAd ad) {
                                                interstitialAd = ad;
                                            }
                                        });

                                replaceFragment(new PlaylistFragment(),
                                        getString(R.string.myplaylist), fragmentManager);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                interstitialAd = null;
                            }
                        });
                    } else {
                        navClickCount = 1;
                        replaceFragment(new PlaylistFragment(),
                                getString(R.string.myplaylist), fragmentManager);
                    }
                } else {
                    navClickCount++;
                    replaceFragment(new PlaylistFragment(),
                            getString(R.string.myplaylist), fragmentManager);
                }
                break;
            // Starts OfflineMusicActivity instead of replacing a fragment, so this activity's back
            // stack and title stay as they were.
            case R.id.nav_music_library:
                if (navClickCount == adInterval) {
                    if (interstitialAd != null) {
                        interstitialAd.show(MainActivity.this);
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                navClickCount = 1;
                                AdRequest adRequest = new AdRequest.Builder().build();
                                InterstitialAd.load(MainActivity.this, getString(R.string.ads_interstitial), adRequest,
                                        new InterstitialAdLoadCallback() {
                                            @Override
                                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                                interstitialAd = null;
                                            }

                                            @Override
                                            public void onAdLoaded(InterstitialAd ad) {
                                                interstitialAd = ad;
                                            }
                                        });

                                // Starts the activity only after the ad closes, matching the
                                // fragment cases.
                                Intent i = new Intent(MainActivity.this, OfflineMusicActivity.class);
                                startActivity(i);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                interstitialAd = null;
                            }
                        });
                    } else {
                        navClickCount = 1;
                        Intent i = new Intent(MainActivity.this, OfflineMusicActivity.class);
                        startActivity(i);
                    }
                } else {
                    navClickCount++;
                    Intent i = new Intent(MainActivity.this, OfflineMusicActivity.class);
                    startActivity(i);
                }
                break;
            // Uses the same counter and ad flow, but the device-songs screen opens only if
            // checkStoragePermission() returns true. The counter still changes when permission is
            // missing.
            case R.id.nav_downloads:
                if (navClickCount == adInterval) {
                    if (interstitialAd != null) {
                        interstitialAd.show(MainActivity.this);
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                navClickCount = 1;
                                AdRequest adRequest = new AdRequest.Builder().build();
                                InterstitialAd.load(MainActivity.this, getString(R.string.ads_interstitial), adRequest,
                                        new InterstitialAdLoadCallback() {
                                            @Override
                                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                                interstitialAd = null;
                                            }

                                            @Override
                                            public void onAdLoaded(InterstitialAd ad) {
                                                interstitialAd = ad;
                                            }
                                        });

                                // When the permission is missing, the check starts a request and
                                // returns false. On a grant, onRequestPermissionsResult opens the
                                // same fragment.
                                if (checkStoragePermission()) {
                                    replaceFragment(new DeviceSongsFragment(), getString(R.string.downloads), fragmentManager);
                                }

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                interstitialAd = null;
                            }
                        });
                    } else {
                        navClickCount = 1;
                        // Resets the counter here whether or not the permission is granted.
                        if (checkStoragePermission()) {
                            replaceFragment(new DeviceSongsFragment(), getString(R.string.downloads), fragmentManager);
                        }
                    }
                } else {
                    navClickCount++;
                    if (checkStoragePermission()) {
                        replaceFragment(new DeviceSongsFragment(), getString(R.string.downloads), fragmentManager);
                    }
                }
                break;
            // Uses the same counter and ad flow, starting SettingActivity instead of a fragment.
            case R.id.nav_settings:
                if (navClickCount == adInterval) {
                    if (interstitialAd != null) {
                        interstitialAd.show(MainActivity.this);
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                navClickCount = 1;
                                AdRequest adRequest = new AdRequest.Builder().build();
                                InterstitialAd.load(MainActivity.this, getString(R.string.ads_interstitial), adRequest,
                                        new InterstitialAdLoadCallback() {
                                            @Override
                                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                                interstitialAd = null;
                                            }

                                            @Override
                                            public void onAdLoaded(InterstitialAd ad) {
                                                interstitialAd = ad;
                                            }
                                        });

                                Intent i = new Intent(MainActivity.this, SettingActivity.class);
                                startActivity(i);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                interstitialAd = null;
                            }
                        });
                    } else {
                        navClickCount = 1;
                        Intent i = new Intent(MainActivity.this, SettingActivity.class);
                        startActivity(i);
                    }
                } else {
                    navClickCount++;
                    Intent i = new Intent(MainActivity.this, SettingActivity.class);
                    startActivity(i);
                }
                break;
        }

        // Closes the drawer for every item, including the ad branch, where navigation happens
        // later.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        // Returning true tells NavigationView the item was handled, so it shows the item as
        // selected.
        return true;
    }

    /**
     * Setup order matters. fragmentManager and the navigation listener are set before
     * showDashboard, and the data loader exists before either load path can call it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflates content_main into content_frame. Because a non-null root is passed, the
        // inflated views are attached to that frame.
        FrameLayout frameLayout = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.content_main, frameLayout);

        // Starts the first ad load without blocking setup. Until onAdLoaded runs, interstitialAd
        // stays null, so an early interval is handled by the no-ad branch.
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(MainActivity.this, getString(R.string.ads_interstitial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }
                });

        // Marks the app as running for code that reads this static flag. onDestroy sets it back to
        // false.
        PlaybackState.isAppRunning = true;
        // Creates the controller before the DataLoader listener and the network check, both of
        // which use it.
        playerController = new PlayerController(this);
        playerController.setStatusColor(getWindow());
        fragmentManager = getSupportFragmentManager();
        navigationView.setNavigationItemSelectedListener(this);
        // Routes the loader's completion to the player controller through onDataLoaded.
        dataLoader = new DataLoader(this, new LoadListener() {
            @Override
            public void onLoaded() {
                playerController.onDataLoaded();
            }
        });

        // Online, load() waits until the fetch task ends. Offline, it runs at once and
        // loadingView is hidden without fetching.
        if (playerController.isNetworkAvailable()) {
            // Takes the online path, where fetchInitialData later calls load() and hides
            // loadingView from the task's onEnd.
            fetchInitialData();
        } else {
            dataLoader.load();
            loadingView.setVisibility(View.GONE);
        }

        // Shows the dashboard immediately, whether or not the data load has finished.
        showDashboard();
    }

    /**
     * Clears the running flag and may stop playback before the base class tears the activity down.
     */
    @Override
    protected void onDestroy() {
        // Resets the static flag first, so it is false even when no player exists.
        PlaybackState.isAppRunning = false;
        // The stop action is sent only when a player exists and its getPlayWhenReady() returns
        // false. Otherwise the service is left as it is.
        if (PlayerService.player != null) {
            if (!PlayerService.player.getPlayWhenReady()) {
                // Sends the stop request as an intent with action "action.ACTION_STOP" to
                // PlayerService through startService.
                Intent intent = new Intent(getApplicationContext(), PlayerService.class);
                intent.setAction("action.ACTION_STOP");
                startService(intent);
            }
        }
        // Calls the base class teardown last, after the flag and the stop request are handled.
        super.onDestroy();
    }

    /**
     * Swaps the main content and updates the title and panel. The drawer cases, the permission
     * result and showDashboard all use it.
     */
    public void replaceFragment(Fragment replace, String title, FragmentManager fm) {
        currentTitle = title;

        // popBackStack() is called once per pass. The bound fm.getBackStackEntryCount() is re-read
        // on every pass.
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }

        FragmentTransaction ft = fm.beginTransaction();
        // Only the exact dashboard string takes the replace branch. Every other title goes through
        // hide, add and addToBackStack, with the title passed to both add and addToBackStack.
        if (!title.equals(getString(R.string.dashboard))) {
            // Hides the fragment at the index equal to the back stack count before adding the new
            // one. With no entries this is getFragments().get(0), normally the dashboard.
            ft.hide(fm.getFragments().get(fm.getBackStackEntryCount()));
            // Adds the new fragment into R.id.fragment with the title as its tag. onBackPressed
            // reads this tag to restore the title.
            ft.add(R.id.fragment, replace, title);
            ft.addToBackStack(title);
        } else {
            // Replacing without addToBackStack leaves no entry for the dashboard, so Back on the
            // dashboard reaches showExitDialog.
            ft.replace(R.id.fragment, replace, title);
        }
        ft.commit();

        // Sets the action bar title from the argument whichever branch ran.
        getSupportActionBar().setTitle(title);
        // Collapses an expanded player panel, so the newly chosen screen is not left under the
        // panel.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * Opens the dashboard and checks the home item. It is used once at the end of onCreate.
     */
    private void showDashboard() {
        replaceFragment(new DashboardFragment(), getResources().getString(R.string.dashboard), fragmentManager);
        navigationView.setCheckedItem(R.id.nav_home);
    }

    /**
     * Wraps the base context with CalligraphyContextWrapper before the activity uses it, so views
     * inflated through this context get Calligraphy's font handling.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it returns
     * false, and on API 23 and above it also starts a request.
     */
    @Override
    public Boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Runtime requests exist only from API 23. On older releases the method just returns
            // false without asking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE}, 1);
            }
            // Returns false even after starting a request. The caller does not navigate;
            // onRequestPermissionsResult does so later on a grant.
            return false;
        } else {
            return true;
        }
    }

    /**
     * Receives the outcome of the request made in checkStoragePermission under request code 1.
     * Other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Decides from the first result only, which is WRITE_EXTERNAL_STORAGE, the first
                // permission requested. The READ_PHONE_STATE result does not affect it. An empty
                // array, as when the request is interrupted, counts as denied.
                boolean allowed = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                if (allowed) {
                    // Opens the same fragment and title as the downloads drawer item, without
                    // touching navClickCount.
                    replaceFragment(new DeviceSongsFragment(), getString(R.string.downloads), fragmentManager);
                } else {
                    // Permission Denied
                    Toast.makeText(this, getResources().getString(R.string.err_cannot_use_features), Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Runs FetchDataTask on PlaybackState.dataUrl and starts the data load in the task's onEnd.
     * onCreate calls it only when the network check passes.
     */
    public void fetchInitialData() {
        // The onStart callback is empty, so loadingView keeps its current visibility until onEnd.
        new FetchDataTask(new FetchListener() {
            @Override
            public void onStart() {
            }

            // The response string is not used. load() and hiding loadingView run whenever the task
            // ends, whatever it returned.
            @Override
            public void onEnd(String response) {
                dataLoader.load();
                loadingView.setVisibility(View.GONE);
            }
        }).execute(PlaybackState.dataUrl);
    }
}
