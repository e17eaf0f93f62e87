/*
 * A settings screen with a notification switch saved through SettingsPrefs, an ad-consent switch
 * written to the consent SDK, and rows that open rating, sharing, more apps, about and a
 * privacy-policy dialog. The consent row is shown only when ConsentHelper reports that consent is
 * required. Its switch is set from the stored consent status at start and again each time the
 * helper's callback reports a change. Switch colours are applied at the end of onCreate, after
 * every view has been found, and attachBaseContext wraps the context so Calligraphy fonts apply.
 */
package com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.interfaces.ConsentCallback;
import app.utils.ConsentHelper;
import app.utils.PlayerController;
import app.utils.SettingsPrefs;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SettingActivity extends AppCompatActivity {
    Toolbar toolbar;
    TextView rateText, shareText, moreAppsText, aboutText, privacyText;
    LinearLayout adLayout, consentLayout;
    SwitchCompat notificationSwitch, consentSwitch;
    /**
     * The default of true is replaced by the saved preference in onCreate before it is used.
     */
    Boolean notificationsEnabled = true;
    SettingsPrefs settingsPrefs;
    PlayerController playerController;
    ConsentHelper consentHelper;
    Dialog policyDialog;
    WebView webView;
    Button closeButton;


    /**
     * Tints the thumb and track of both switches with two-entry colour lists, where index 0 is the
     * unchecked state and index 1 is the checked state. The thumb shows the disabled colour when
     * off and the primary colour when on, and the track uses the same colour in both states. It
     * must run after both switches are found.
     */
    private void tintSwitches() {
        // A negative attribute value matches when that state is absent, so this first row means
        // "not checked". A ColorStateList uses the first row that matches, so the row order must
        // stay the same as the colour order.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };

        int[] thumbColors = new int[]{
                ContextCompat.getColor(this, R.color.switch_thumb_disable),
                ContextCompat.getColor(this, R.color.colorPrimary),
        };
        int[] trackColor = new int[]{
                ContextCompat.getColor(this, R.color.black40),
                ContextCompat.getColor(this, R.color.black40),
        };

        // wrap returns a drawable that DrawableCompat can tint on every supported API level; the
        // tint is set on that returned drawable.
        Drawable notificationThumb = DrawableCompat.wrap(notificationSwitch.getThumbDrawable());
        DrawableCompat.setTintList(notificationThumb, new ColorStateList(states, thumbColors));
        Drawable notificationTrack = DrawableCompat.wrap(notificationSwitch.getTrackDrawable());
        DrawableCompat.setTintList(notificationTrack, new ColorStateList(states, trackColor));

        Drawable consentThumb = DrawableCompat.wrap(consentSwitch.getThumbDrawable());
        DrawableCompat.setTintList(consentThumb, new ColorStateList(states, thumbColors));
        Drawable consentTrack = DrawableCompat.wrap(consentSwitch.getTrackDrawable());
        DrawableCompat.setTintList(consentTrack, new ColorStateList(states, trackColor));

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here lets Calligraphy apply its fonts to every view this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        settingsPrefs = new SettingsPrefs(this);
        playerController = new PlayerController(this);
        playerController.setStatusColor(getWindow());
        notificationsEnabled = settingsPrefs.areNotificationsEnabled();

        toolbar = findViewById(R.id.toolbar_setting);
        toolbar.setTitle(getString(R.string.settings));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The callback fires when the consent dialog changes the stored status, and it copies that
        // status onto the switch.
        consentHelper = new ConsentHelper(this, new ConsentCallback() {
            @Override
            public void onConsentChanged() {
                syncConsentSwitch();
            }
        });


        consentLayout = findViewById(R.id.ll_consent);
        notificationSwitch = findViewById(R.id.switch_noti);
        consentSwitch = findViewById(R.id.switch_consent);
        rateText = findViewById(R.id.tv_rateapp);
        shareText = findViewById(R.id.tv_shareapp);
        moreAppsText = findViewById(R.id.tv_moreapp);
        aboutText = findViewById(R.id.tv_about);
        privacyText = findViewById(R.id.tv_privacy);

        adLayout = findViewById(R.id.ll_adView);
        playerController.loadBannerAd(adLayout);

        // When consent is not required, the row is hidden and the switch is never synced.
        if (consentHelper.isConsentRequired()) {
            syncConsentSwitch();
        } else {
            consentLayout.setVisibility(View.GONE);
        }

        // The switch is set before its listener is attached, so this initial value is not written
        // back to the preferences.
        if (notificationsEnabled) {
            notificationSwitch.setChecked(true);
        } else {
            notificationSwitch.setChecked(false);
        }

        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                settingsPrefs.setNotificationsEnabled(isChecked);
            }
        });

        // This listener is attached after the initial sync, so that sync writes nothing. Later
        // syncs from the callback do fire it, and they write back the status that was just read.
        consentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // Checked maps to PERSONALIZED and unchecked to NON_PERSONALIZED; the switch
                    // can set no other status.
                    ConsentInformation.getInstance(SettingActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
                } else {
                    ConsentInformation.getInstance(SettingActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                }
            }
        });

        aboutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });


        rateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = getPackageName();
                try {
                    // The market scheme opens the store app. If no activity handles it,
                    // ActivityNotFoundException falls back to the store's web page for the same
                    // package name.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The shared text is the app name followed by a store web link built from this
                // package name.
                String shareBody = getResources().getString(R.string.app_name) + " - http://play.google.com/store/apps/details?id=" + getPackageName();
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(sharingIntent);
            }
        });

        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPolicyDialog();
            }
        });

        moreAppsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target address comes from a string resource, so it can be changed without
                // code edits.
                Intent openUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_more_apps)));
                startActivity(openUrl);
            }
        });

        consentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consentHelper.showConsentDialog();
            }
        });

        // Runs last so that notificationSwitch and consentSwitch are already assigned.
        tintSwitches();
    }

    /**
     * Only PERSONALIZED checks the switch; every other status, including unknown, unchecks it.
     */
    private void syncConsentSwitch() {
        if (ConsentInformation.getInstance(SettingActivity.this).getConsentStatus() == ConsentStatus.PERSONALIZED) {
            consentSwitch.setChecked(true);
        } else {
            consentSwitch.setChecked(false);
        }
    }


    /**
     * Each call builds a new dialog and replaces the policyDialog and webView fields. The close
     * button dismisses the dialog, and the policy page is loaded from the app's bundled assets.
     */
    public void showPolicyDialog() {
        policyDialog = new Dialog(this);
        policyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        policyDialog.setContentView(R.layout.policy_dialog);
        policyDialog.setCancelable(true);
        closeButton = policyDialog.findViewById(R.id.bt_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                policyDialog.dismiss();
            }
        });

        webView = policyDialog.findViewById(R.id.wb_webview);
        webView.setScrollbarFadingEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString("AndroidWebView");
        // Passing true also deletes the WebView's cached files on disk, not only the in-memory
        // cache.
        webView.clearCache(true);
        webView.loadUrl("file:///android_asset/index.html");
        policyDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                // Returning true marks the up press as handled, so it is not passed on.
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
