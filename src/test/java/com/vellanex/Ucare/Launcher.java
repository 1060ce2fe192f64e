/*
 * Starts the app from a reset host and builds PortalActivity through its whole lifecycle. It lets
 * one second of host time pass and saves a 480x800 PNG of the first screen. Then it moves the
 * guide pager to its last page, clicks the button that App.enterButton finds there, and saves the
 * screen that follows. Both captures go through screenshot, which sizes and lays out the decor
 * view itself, so they need no real display.
 */
package com.vellanex.Ucare;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.vellanex.Ucare.host.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the stand-in server, then the app launched as the launcher launches it (MyApplication,
 * PortalActivity) under Robolectric, its host. A first launch shows the guide (target/guide.png);
 * walking through it as a user does leaves the login screen (target/screen.png).
 * Run with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws IOException {
        // The reset runs before the activity is built, so at startup the activity reads the state
        // App.reset leaves, not state left by an earlier test.
        App.reset();
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class).setup().get();
        // Advancing host time lets work posted during startup run before the capture.
        App.advance(1000);
        screenshot(portal, "target/guide.png");

        ViewPager guide = (ViewPager) portal.findViewById(R.id.viewpager);
        // The pager jumps straight to the last index, so with three pages getCount() - 1 is 2.
        // Passing false skips the scroll animation, so the click can follow at once.
        guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
        App.enterButton(guide).performClick();
        screenshot(portal, "target/screen.png");
    }

    static void screenshot(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out to the bitmap's exact 480x800 size, so the
        // drawing fills the bitmap with nothing cut off.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + new File(path).getAbsolutePath());
    }
}
