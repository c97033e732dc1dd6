/*
 * Runs the app once from its launcher activity, as a new user would, and records what each screen
 * shows. If the guide opens, the pager is awaited and saved, the last page is selected and enter
 * leads to Main. Main is saved once its banner adapter is set. show prints the texts that are
 * visible and the number of images, then writes a PNG of the decor view. Native graphics mode
 * makes that drawing produce real pixels.
 */
package com.calnonor.intelligent.communit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnonor.intelliproperty.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): the app in its host, Robolectric, against the replacement server. It starts the
 * launcher activity as a new user would, goes through the guide to the Main screen, and prints and saves each screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void run() throws Exception {
        Activity screen = startApp();
        if (screen instanceof GuideActivity) {
            ViewPager pager = screen.findViewById(R.id.viewpager);
            waitFor(() -> pager.getAdapter() != null);
            show(screen, "guide");
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            click(screen, R.id.enter);
            screen = next(screen, MainActivity.class);
        }
        // Lets two seconds pass so Main's loading work can run before the banner is awaited.
        idle(2000);
        // the banner's images arrive from download threads, in real time
        ViewPager banner = screen.findViewById(R.id.slide_ad_view);
        waitFor(() -> banner.getAdapter() != null);
        show(screen, "main");
    }

    private void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        // A one-element array used as a counter that collect can increment.
        int[] images = new int[1];
        collect(root, texts, images);
        System.out.println("SCREEN " + activity.getClass().getSimpleName() + ": " + texts + " images=" + images[0]);
        // At least 1x1, because a bitmap cannot be created with a width or height of zero, as it
        // would be before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Saved in the directory named by the screens system property, or in target when it is
        // unset; mkdirs creates the directory if it is missing.
        File file = new File(System.getProperty("screens", "target"), name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREEN saved " + file.getAbsolutePath());
    }

    private void collect(View v, StringBuilder texts, int[] images) {
        // A hidden view ends the walk for its whole subtree, since none of its children is shown
        // either.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof android.widget.ImageView) images[0]++;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts, images);
        }
    }
}
