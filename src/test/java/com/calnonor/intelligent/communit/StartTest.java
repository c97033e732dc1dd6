package com.calnonor.intelligent.communit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.calnonor.intelliproperty.R;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void firstStartShowsTheServersGuideThenMainWithItsTabs() {
        Activity guide = startApp();
        assertEquals(GuideActivity.class, guide.getClass());
        ViewPager pager = guide.findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter() != null);
        assertTrue(pager.getAdapter().getCount() >= 2);
        assertNotNull(((BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable()).getBitmap());
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        click(guide, R.id.enter);
        MainActivity main = next(guide, MainActivity.class);
        for (int tab : new int[] {R.id.radio_home, R.id.radio_msg, R.id.radio_mine}) assertTrue(main.findViewById(tab).isShown());

        assertEquals(MainActivity.class, startApp().getClass());
    }
}
