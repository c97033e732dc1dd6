/*
 * Checks how the app starts. On the first launch the guide from the server shows, and entering it
 * opens Main with its three tabs. A second launch goes straight to Main. The guide is also checked
 * with one image and with none. Main started without a network has no tabs until it is resumed
 * with the network back.
 */
package com.calnonor.intelligent.communit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.calnonor.intelliproperty.R;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;

public class StartTest extends AppTestBase {

    @Test
    public void firstStartShowsTheServersGuideThenMainWithItsTabs() {
        Activity guide = startApp();
        assertEquals(GuideActivity.class, guide.getClass());
        ViewPager pager = guide.findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter() != null);
        // At least two pages, and the first one is an ImageView with a loaded bitmap.
        assertTrue(pager.getAdapter().getCount() >= 2);
        assertNotNull(((BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable()).getBitmap());
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        click(guide, R.id.enter);
        MainActivity main = next(guide, MainActivity.class);
        for (int tab : new int[] {R.id.radio_home, R.id.radio_msg, R.id.radio_mine}) assertTrue(main.findViewById(tab).isShown());

        // Once the guide has been passed, the launcher opens Main directly.
        assertEquals(MainActivity.class, startApp().getClass());
    }

    @Test
    public void aGuideOfOneImageOffersEnterAndAGuideOfNoneGoesStraightToMain() {
        JsonArray images = server.table("images_1");
        while (images.size() > 1) images.remove(1);
        Activity guide = startApp();
        waitFor(() -> guide.findViewById(R.id.enter).isShown());
        click(guide, R.id.enter);
        next(guide, MainActivity.class);

        images.remove(0);
        // With no images left and the guide flag set to false, the launcher starts Main by itself,
        // so the test waits for that start instead of clicking.
        sp().setGuideShow(false);
        Activity empty = startApp();
        waitFor(() -> shadowOf(empty).peekNextStartedActivity() != null);
        next(empty, MainActivity.class);
    }

    @Test
    public void mainStartedOfflineShowsItsTabsOnceResumedOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        network.setActiveNetworkInfo(null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Without a network, Main's tabs are not there.
        assertNull(main.get().findViewById(R.id.radio_home));

        network.setActiveNetworkInfo(online);
        // Pausing and resuming lets Main see the restored network, and idle(0) runs the work it
        // posts.
        main.pause().resume();
        idle(0);
        for (int tab : new int[] {R.id.radio_home, R.id.radio_msg, R.id.radio_mine}) assertTrue(main.get().findViewById(tab).isShown());
    }
}
