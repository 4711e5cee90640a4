/*
 * Checks the dashboard screen: its list holds 23 entries, openEntry starts the named screen or
 * shows a toast for a name it can't find, and share starts a chooser wrapping a send intent whose
 * text holds the package name. The access checker is tried on its own, and it passes "none" while
 * refusing "premium".
 */
package com.mivorio.dev468896.app507361;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest
{
    @Test
    public void listsEveryScreenAndOpensOne()
    {
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = (RecyclerView) dashboard.findViewById(R.id.recycler);
        assertEquals(23, list.getAdapter().getItemCount());

        dashboard.openEntry("Website364395");
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Website364395.class.getName(), started.getComponent().getClassName());

        dashboard.openEntry("NoSuchScreen");
        // The toast for an unknown entry is its name followed by " is not available."
        assertEquals("NoSuchScreen is not available.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareStartsChooser()
    {
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.share)));
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(dashboard.getPackageName()));
    }

    @Test
    public void accessNeedsNoProductOnly()
    {
        MivorioActivity.AccessChecker checker = new MivorioActivity.AccessChecker();
        // The activity is built without setup, so the check runs on an activity that hasn't been
        // created.
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).get();
        assertTrue(checker.check(dashboard, "none"));
        assertFalse(checker.check(dashboard, "premium"));
    }
}
