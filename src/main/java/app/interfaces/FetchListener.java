package app.interfaces;

/**
 * Callbacks of FetchDataTask: before the request, then the reply body ("" when it failed).
 */
public interface FetchListener {
    void onStart();

    void onEnd(String body);
}
