/*
 * Opens the theme preview activity and checks its pager, its name and size labels, and the bitmap
 * it composes from a picture and a background. The pager count, the page shown and both labels are
 * printed to standard output, so a run shows what the screen displays.
 */
package com.obvivio.launcher.theme.ios10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The preview screen; README's start command runs it and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class PreviewScreenTest {

    private static String text(BitmapUtilActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startsOnTheCoverWithNameSizeAndUseThemeControl() {
        ActivityController<BitmapUtilActivity> controller = Robolectric.buildActivity(BitmapUtilActivity.class).setup();
        BitmapUtilActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.guidePages);
        System.out.println("pages: " + pager.getAdapter().getCount() + ", shown: " + pager.getCurrentItem());
        System.out.println(text(activity, R.id.theme_name));
        System.out.println(text(activity, R.id.theme_size));
        assertEquals(4, pager.getAdapter().getCount());
        // The pager starts on its second page, index 1, of four.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.theme_name), text(activity, R.id.theme_name));

        long bytes = new File(activity.getApplicationInfo().publicSourceDir).length();
        assertTrue(bytes > 0);
        // Size in megabytes with two decimals, in integer arithmetic: 3,670,016 bytes times 100
        // over 1,048,576 gives 350, shown as "3.50". The digits are cut off, not rounded.
        String mb = String.format("%d.%02d", bytes * 100 / (1024 * 1024) / 100, bytes * 100 / (1024 * 1024) % 100);
        assertEquals(activity.getString(R.string.theme_size, mb), text(activity, R.id.theme_size));
        assertTrue(activity.findViewById(R.id.lay_use_theme).isClickable());

        // Another pause, resume and pause checks that the lifecycle callbacks run again without
        // throwing.
        controller.pause().resume().pause();
    }

    /**
     * Native graphics mode makes getPixel return the colours that were actually drawn.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void themeStyleBitmapDrawsThePictureOverTheBackground() {
        BitmapUtilActivity activity = Robolectric.setupActivity(BitmapUtilActivity.class);
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        Bitmap background = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        background.eraseColor(Color.BLUE);

        Bitmap result = activity.createThemeStyleBitmap(picture, background);
        assertEquals(100, result.getWidth());
        // The result takes the background's size, 100 by 80, not the picture's 100 by 100.
        assertEquals(80, result.getHeight());
        // The corner keeps the background's blue while the centre shows the picture's red.
        assertEquals(Color.BLUE, result.getPixel(5, 5));
        assertEquals(Color.RED, result.getPixel(50, 40));
        // With no background, the same picture object comes back unchanged.
        assertSame(picture, activity.createThemeStyleBitmap(picture, null));
    }
}
