/*
 * Launches the main screen through Host, waits until the feed has rows and the drawer has an
 * adapter, and lets one more second run so later work settles. It then prints the toolbar title
 * and each row's visible texts, collected depth first by texts, and draws the whole window into a
 * bitmap for the PNG.
 */
package com.ixvelix.prayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelix.prayer.activity.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * The README's start: Android, as Robolectric hosts it, starts the app and its launcher screen;
 * this prints what the main screen shows and writes its screenshot to target/screenshot.png.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        MenuActivity activity = Host.launch(MenuActivity.class);
        ListView feed = Host.list(activity);
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_view).findViewById(R.id.list_view);
        // The feed must be non-empty, while the drawer only needs an adapter, which may still be
        // empty.
        Host.until(() -> feed.getAdapter() != null && !feed.getAdapter().isEmpty() && drawer.getAdapter() != null);
        // One second is 50 steps of 20 ms on the main looper's clock.
        Host.run(1000);

        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        print("Feed", feed);
        print("Drawer", drawer);

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws here.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    private static void print(String title, ListView list) {
        // A list with no adapter prints as 0 rows.
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
        System.out.println(title + ": " + count + " rows");
        for (int i = 0; i < count; i++) {
            // A null convertView makes the adapter build a fresh row view for each position rather
            // than reuse the one on screen.
            System.out.println("  " + texts(list.getAdapter().getView(i, null, list)));
        }
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            // A TextView, Button included as its subclass, is a leaf: if visible it adds its text
            // and " | ", if invisible or gone it adds nothing. Example: a row with visible texts A
            // and B and a gone C prints "A | B | ".
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + " | " : "";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        // Views that are neither TextView nor ViewGroup, such as images, add nothing.
        return sb.toString();
    }
}
