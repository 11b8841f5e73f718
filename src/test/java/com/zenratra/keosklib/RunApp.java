package com.zenratra.keosklib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The run command (README): starts the app as a phone's launcher does, against the stand-in server, runs it until the
 * storefront shows its covers, then prints the screen it reached (the activity and its visible texts) and saves it as
 * target/run/screen.png. Run it with `mvn -B test -Dtest=RunApp`; it is not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        AppDriver driver = new AppDriver().launch(AppDriver.launcherIntent());
        driver.runUntil("the storefront's covers", () -> driver.storefront() != null && !driver.storefront().getCoverItemList().getCoverItems().isEmpty());
        // the cover images and ad pages arrive after the list
        long end = System.currentTimeMillis() + 2000;
        // Waits by wall-clock time, not by a condition, so a slow run may save the screen before
        // every image is in. The sleep gives other threads time between steps.
        while (System.currentTimeMillis() < end) {
            driver.step();
            Thread.sleep(20);
        }

        Activity activity = driver.current();
        View root = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Lay out the decor view at the exact screen size before reading texts or drawing.
        // appendTexts skips views with no visible rect, and the bitmap draws blank if layout has
        // not run.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);

        StringBuilder screen = new StringBuilder("screen: ").append(activity.getClass().getName()).append('\n');
        appendTexts(root, screen);
        System.out.print(screen);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/run/screen.png");
        // The result is ignored because mkdirs returns false when target/run already exists.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved: " + png.getAbsolutePath());
    }

    /** The texts of the views that are shown and lie on the screen. */
    private static void appendTexts(View view, StringBuilder out) {
        // Returning here also skips every child, so nothing inside a hidden or off-screen group is
        // printed.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                // Trimmed, with newlines turned into spaces, so each text prints as one indented
                // line.
                out.append("  ").append(text.toString().trim().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                appendTexts(group.getChildAt(i), out);
            }
        }
    }
}
