/*
 * Starts the app, lets it run for three seconds, prints each home-screen section line from
 * AppRun.sections and saves a PNG of the window. The qualifier gives a screen 360dp wide and
 * 2400dp tall, and native graphics mode makes the canvas draw real pixels.
 */
package com.sydetia.rebuildbangbang;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * README's start command (not part of the default test run): starts the app as Android would,
 * prints what the home screen shows and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h2400dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        HostUI host = AppRun.start();
        long end = System.currentTimeMillis() + 3000;
        AppRun.until(() -> System.currentTimeMillis() > end);
        System.out.println("== Home screen (HostUI), top to bottom:");
        for (String section : AppRun.sections(host)) {
            System.out.println("  " + section);
        }
        View screen = host.getWindow().getDecorView();
        // The bitmap takes the decor view's size after layout, and ARGB_8888 keeps full colour
        // with alpha.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must exist there or
        // opening the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: target/home.png");
    }
}
