/*
 * Lets the user pick personalised or non-personalised ads in a two-button dialog. The chosen
 * button stores the matching ConsentStatus with the consent SDK and then notifies the
 * ConsentCallback. Callers use isConsentRequired to decide whether to show the dialog at all.
 */
package app.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.R;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import app.interfaces.ConsentCallback;

/**
 * Asks the user whether ads may be personalised and stores the answer with the consent SDK.
 */
public class ConsentHelper {
    Context context;
    ConsentCallback callback;

    public ConsentHelper(Context context, ConsentCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public boolean isConsentRequired() {
        // True when the SDK places the device in the EEA or cannot tell where it is.
        return ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
    }

    public void showConsentDialog() {
        // If the dialog is dismissed without pressing a button, no status is stored and the
        // callback is not called.
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(R.string.consent_question)
                .setPositiveButton(R.string.consent_personalised, answer(ConsentStatus.PERSONALIZED))
                .setNegativeButton(R.string.consent_non_personalised, answer(ConsentStatus.NON_PERSONALIZED))
                .show();
    }

    /**
     * Builds one listener per button, each bound to its own status.
     */
    DialogInterface.OnClickListener answer(final ConsentStatus status) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The status is stored before the callback runs, so the callback already sees the
                // new status.
                ConsentInformation.getInstance(context).setConsentStatus(status);
                callback.onConsentChanged();
            }
        };
    }
}
