package app.interfaces;

/**
 * Called after the user has picked an ads consent status.
 */
public interface ConsentCallback {
    void onConsentChanged();
}
