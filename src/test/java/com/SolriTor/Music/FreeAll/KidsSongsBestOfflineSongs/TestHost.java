package com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.item.EqualizerChangeEvent;
import app.utils.PlaybackState;

/**
 * What the device and the world give the app in tests: the server stand-in (stubs/server), started
 * once for the whole run on the port of the server.url property that the build sets; the providers
 * Android would create at start (Picasso's, and the device's MediaStore); a fresh app state.
 */
public final class TestHost {
    private static Process process;
    private static final List<Runnable> held = new ArrayList<>();

    private TestHost() {
    }

    /** Starts the server if needed, registers the providers and clears the app-wide state. */
    public static DeviceMedia setUp() throws Exception {
        start();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs.com.squareup.picasso");
        PlaybackState.playQueue.clear();
        PlaybackState.playPosition = 0;
        PlaybackState.isOnline = false;
        PlaybackState.searchText = "";
        PlaybackState.allSongs.clear();
        PlaybackState.albums.clear();
        PlaybackState.artists.clear();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null); // a new bus: no sticky events, and no screen of an earlier test listening
        if (PlayerService.player != null) {
            PlayerService.player.release();
            PlayerService.player = null;
        }
        return DeviceMedia.install();
    }

    /** Runs the main looper until the condition holds (background loads end there), for 10 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("waited 10 s", condition.getAsBoolean());
    }

    /** Connects the device to a network, or leaves it with none. */
    public static void network(boolean on) {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** What PlayerService leaves for the lists when the playing song changes: a sticky event. */
    public static void songChanged() {
        EventBus.getDefault().postSticky(new EqualizerChangeEvent("1", "Bingo", "", "", "Anna"));
    }

    /** Whether a screen took the song change: its handler ran through and removed the event. */
    public static boolean songChangeTaken() {
        return EventBus.getDefault().getStickyEvent(EqualizerChangeEvent.class) == null;
    }

    /** Holds the background work of the AsyncTasks started from now on, until release(). */
    public static void hold() {
        held.clear();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    /** Runs the held background work here, and lets later AsyncTasks run as usual. */
    public static void release() {
        ShadowPausedAsyncTask.reset();
        new ArrayList<>(held).forEach(Runnable::run);
    }

    /** A user's small scroll down the list and back, as a finger makes it. */
    public static void nudge(RecyclerView list) throws InterruptedException {
        list.scrollBy(0, 1);
        list.scrollBy(0, -1);
        waitFor(() -> true);
    }

    private static int port() throws Exception {
        return new URL(System.getProperty("server.url", "http://localhost:8080/")).getPort();
    }

    private static boolean listening() throws Exception {
        try (Socket socket = new Socket("localhost", port())) {
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    public static synchronized void start() throws Exception {
        if (listening()) {
            return;
        }
        process = new ProcessBuilder("java", "stubs/server/StubServer.java", String.valueOf(port()))
                .directory(new File(System.getProperty("user.dir")))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 300 && !listening(); i++) {
            Thread.sleep(100);
        }
        if (!listening()) {
            throw new IllegalStateException("server stand-in did not start");
        }
    }

    public static synchronized void stop() throws Exception {
        if (process != null) {
            process.destroy();
            process.waitFor();
            process = null;
        }
    }
}
