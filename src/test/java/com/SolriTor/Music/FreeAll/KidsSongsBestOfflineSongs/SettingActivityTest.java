/*
 * Robolectric tests for the settings screen, each opening a fresh SettingActivity and clicking one
 * of its views. Results are checked through stored settings, the consent status, a shown dialog or
 * the next activity intent the activity recorded. click performs the click and returns that
 * intent, or null when nothing was started.
 */
package com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Web store link prefix; the share text and the rate fallback both append the app's package
     * name to it.
     */
    private static final String STORE = "http://play.google.com/store/apps/details?id=";

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void notificationSwitchIsKept() {
        SettingActivity activity = open();
        SwitchCompat notifications = activity.findViewById(R.id.switch_noti);
        // A fresh setup starts with notifications on; after a click and finish, a newly built
        // activity reads it off, so the choice is stored beyond the activity.
        assertTrue(notifications.isChecked());
        notifications.performClick();
        activity.finish();
        assertFalse(((SwitchCompat) open().findViewById(R.id.switch_noti)).isChecked());
    }

    @Test
    public void consentSwitchShowsAndChangesTheStoredStatus() {
        ConsentInformation consent = ConsentInformation.getInstance(RuntimeEnvironment.getApplication());
        // Set before the screen opens so the switch shows the stored status; one click must store
        // NON_PERSONALIZED.
        consent.setConsentStatus(ConsentStatus.PERSONALIZED);
        SwitchCompat consentSwitch = open().findViewById(R.id.switch_consent);
        assertTrue(consentSwitch.isChecked());
        consentSwitch.performClick();
        assertEquals(ConsentStatus.NON_PERSONALIZED, consent.getConsentStatus());
    }

    @Test
    public void aboutOpensAboutActivity() {
        Intent started = click(open(), R.id.tv_about);
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void privacyShowsTheBundledPage() throws Exception {
        SettingActivity activity = open();
        activity.findViewById(R.id.tv_privacy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView page = dialog.findViewById(R.id.wb_webview);
        // The WebView shadow records the last URL loaded, here a page from the app's assets.
        assertEquals("file:///android_asset/index.html", shadowOf(page).getLastLoadedUrl());
        // read returns the first byte or -1 at end, so a positive value shows the bundled file
        // exists and is not empty.
        assertTrue(activity.getAssets().open("index.html").read() > 0);
        dialog.findViewById(R.id.bt_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareSendsTheAppNameWithItsStoreLink() {
        SettingActivity activity = open();
        Intent share = click(activity, R.id.tv_shareapp);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.app_name) + " - " + STORE + activity.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensTheMarketAndElseTheWebStore() {
        SettingActivity activity = open();
        // With activity checking on, starting an intent that no activity resolves throws instead
        // of being recorded, which makes the rate button's fallback observable.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE + activity.getPackageName()));
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        // Only the web link resolves at first, so the recorded start is the web store; once the
        // market link also resolves, the click starts the market link instead.
        taker(activity, web);
        assertEquals(web.getDataString(), click(activity, R.id.tv_rateapp).getDataString());
        taker(activity, market);
        assertEquals(market.getDataString(), click(activity, R.id.tv_rateapp).getDataString());
    }

    /**
     * Registers a made-up resolving activity for the intent so the package manager treats it as
     * handled; the package and class names are arbitrary.
     */
    private static void taker(Activity activity, Intent intent) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "some.app";
        app.activityInfo.name = "View";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, app);
    }
}
