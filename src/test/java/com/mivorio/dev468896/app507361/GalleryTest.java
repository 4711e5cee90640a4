/*
 * Tests the photo galleries and the asset image loader they use. Images load on other threads and
 * are delivered through the main looper, so settle alternates idling the looper with short sleeps
 * until a result slot is filled or about a second has passed. The gallery test then polls the
 * pager for its current page until that page's photo has a drawable. The loader test sets
 * BitmapUtils' size limits, which are static, so the @After puts them back to 0 for the next test.
 */
package com.mivorio.dev468896.app507361;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest
{
    /** Runs the main looper until the loader's threads have delivered, or a second has passed. */
    private static void settle(Object[] done) throws InterruptedException
    {
        for (int i = 0; i < 100 && (done == null || done[0] == null); i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View currentPage(ViewPager pager)
    {
        for (int i = 0; i < pager.getChildCount(); i++)
        {
            View page = pager.getChildAt(i);
            // The page on screen is the child whose left edge equals the pager's scroll; null
            // means no page lines up yet.
            if (page.getLeft() == pager.getScrollX())
            {
                return page;
            }
        }
        return null;
    }

    @After
    public void noLimit()
    {
        BitmapUtils.maxWidth = 0;
        BitmapUtils.maxHeight = 0;
    }

    @Test
    public void everyGalleryShowsItsPhotosAndSwipes() throws Exception
    {
        List<Class<? extends Activity>> galleries = new ArrayList<>();
        galleries.add(Gallery68123.class);
        galleries.add(Gallery68124.class);
        galleries.add(Gallery68128.class);
        galleries.add(Gallery68129.class);
        galleries.add(Gallery68130.class);
        galleries.add(Gallery68133.class);
        galleries.add(Gallery68136.class);
        for (Class<? extends Activity> gallery : galleries)
        {
            Activity activity = Robolectric.buildActivity(gallery).setup().get();
            String name = gallery.getSimpleName();
            String[] titles = activity.getResources().getStringArray(
                    activity.getResources().getIdentifier(name + "_photo_titles", "array", activity.getPackageName()));
            ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
            for (int page = 0; page < 2; page++)
            {
                View shown = null;
                // Up to 100 polls, waiting for the current page to exist and for its photo to have
                // a drawable.
                for (int i = 0; i < 100 && (shown == null || ((ImageView) shown.findViewById(R.id.photo)).getDrawable() == null); i++)
                {
                    settle(new Object[] {"once"});
                    Thread.sleep(10);
                    shown = currentPage(pager);
                }
                assertEquals(name, titles[page], ((TextView) shown.findViewById(R.id.photo_title)).getText().toString());
                assertNotNull(name, ((ImageView) shown.findViewById(R.id.photo)).getDrawable());
                // With smooth scrolling off the pager jumps at once, so the next pass checks
                // titles[page + 1].
                pager.setCurrentItem(page + 1, false);
            }
        }
    }

    @Test
    public void loaderCachesAndLimitsItsImages() throws Exception
    {
        Activity activity = Robolectric.buildActivity(Gallery68123.class).get();
        AssetImageLoader loader = AssetImageLoader.create(activity);
        final BitmapDrawable[] first = new BitmapDrawable[1];
        final BitmapDrawable[] second = new BitmapDrawable[1];
        BitmapUtils.maxWidth = 100;
        BitmapUtils.maxHeight = 100;
        loader.load("Gallery68123/gallery_3/photo1.png", drawable -> first[0] = drawable);
        settle(first);
        // Under a 100 × 100 limit this photo comes back 80 pixels wide.
        assertEquals(80, first[0].getBitmap().getWidth());

        loader.load("Gallery68123/gallery_3/photo1.png", drawable -> second[0] = drawable);
        settle(second);
        // A second load of the same path hands back the very same Bitmap, so the loader serves it
        // from its cache.
        assertSame(first[0].getBitmap(), second[0].getBitmap());

        final BitmapDrawable[] missing = new BitmapDrawable[1];
        loader.load("Gallery68123/none.png", drawable -> missing[0] = drawable);
        final BitmapDrawable[] after = new BitmapDrawable[1];
        loader.load("Gallery68123/gallery_3/photo2.png", drawable -> after[0] = drawable);
        settle(after);
        // The missing asset never calls back, and it doesn't hold up the load queued after it;
        // settle waits only on after.
        assertEquals(null, missing[0]);
        assertNotNull(after[0]);
    }
}
