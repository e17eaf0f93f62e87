package com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;

import java.io.File;
import java.net.Socket;
import java.net.URL;
import java.util.function.BooleanSupplier;

import app.utils.PlaybackState;

/**
 * What the device and the world give the app in tests: the server stand-in (stubs/server), started
 * once for the whole run on the port of the server.url property that the build sets; the providers
 * Android would create at start (Picasso's, and the device's MediaStore); a fresh app state.
 */
public final class TestHost {
    private static Process process;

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
        EventBus.getDefault().removeAllStickyEvents();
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
