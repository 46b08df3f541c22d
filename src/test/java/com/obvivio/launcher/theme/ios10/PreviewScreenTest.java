package com.obvivio.launcher.theme.ios10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreviewScreenTest {

    @Test
    public void showsFourPagesOnTheCover() {
        BitmapUtilActivity activity = Robolectric.setupActivity(BitmapUtilActivity.class);
        ViewPager pager = activity.findViewById(R.id.guidePages);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        System.out.println(((TextView) activity.findViewById(R.id.theme_size)).getText());
        System.out.println(((TextView) activity.findViewById(R.id.theme_name)).getText());
        assertNotNull(activity.findViewById(R.id.lay_use_theme));
    }
}
