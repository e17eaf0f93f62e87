/*
 * Launches MainActivity with a launcher intent under Robolectric, using native graphics so that
 * real pixels are drawn. It waits until the Home banners appear and the loading view is gone. It
 * then advances the main looper until Picasso has set the first banner's image, and draws the
 * whole window into a PNG. Finally it prints the action bar title and checks that the banner list
 * is shown.
 */
package com.SolriTor.Music.FreeAll.KidsSongsBestOfflineSongs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Starts the app as the launcher does, and saves what it shows as target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * TestHost.setUp runs before the activity is built, because the launch itself starts the
     * loading this test waits for.
     */
    @Test
    public void start() throws Exception {
        TestHost.setUp();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        RecyclerView banners = activity.findViewById(R.id.rv_home_banner);
        TestHost.waitFor(() -> banners.getChildCount() > 0 && activity.loadingView.getVisibility() == View.GONE);
        // Picasso hands its pictures over after a delay on Robolectric's clock: advance it.
        ImageView picture = banners.getChildAt(0).findViewById(R.id.iv_row_image);
        // The loop is capped at 200 rounds of 50 ms looper time, plus 10 ms of real sleep for
        // other threads. If the image never becomes a PicassoDrawable, the screenshot is still
        // taken after that.
        for (int i = 0; i < 200 && !picture.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // A further 500 ms of looper time before drawing, for anything queued after the image
        // arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the picture covers the whole window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect on the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        assertTrue(banners.isShown());
    }
}
