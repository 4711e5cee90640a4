/*
 * Drives the app end to end from system properties. start readies the servers, the network and the
 * saved databases, then hands over to run. run opens the dashboard and applies entry, swipe, pull,
 * tap, link, press and context in that fixed order to whichever screen is open, calling show after
 * each step. show advances the main looper and the started services, lays the window out at
 * 480×800, prints what is on screen and saves a PNG. The static shown map and the toasts counter
 * carry state across show calls for the whole run.
 */
package com.mivorio.dev468896.app507361;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.AudioStandIn;
import standin.YouTubeStandIn;

/**
 * The app's host for the README's start command: launches the dashboard, prints what it shows and
 * writes its PNG under target/screens/; with -Dentry=ClassName it taps that entry and shows what
 * the tap opened; with -Dlink=URL it then follows that link in the screen's WebView, as a tap on a
 * link in the page would; with -Dswipe=N it swipes the opened screen's pager N pages on; with
 * -Dpull=down or -Dpull=up it drags the opened screen's list down at its top or up past its end;
 * with -Dtap=N it taps item N of the opened screen's list; -Dpress and -Dcontext press controls,
 * options items or Back, and pick context menu items. The host's part: it starts the stand-ins of
 * stubs/servers, points the app's settings at them (a setting given on the command line wins),
 * runs the services that the app starts, plays the WebView's part (HostWebView) and the device's:
 * its network (-Doffline takes it away and leaves the stand-ins out of reach) and its storage,
 * where the app's databases are kept between runs (target/device/). Not part of the normal test
 * run (surefire runs *Test classes only).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = HostWebView.class)
public class StartApp
{
    /**
     * Kept under target/, so the app's databases outlast one run and are read back by the next.
     */
    private static final File DEVICE_DATABASES = new File("target/device/databases");

    @Test
    public void start() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        YouTubeStandIn youTube = YouTubeStandIn.start(0);
        if (System.getProperty(FeedLoader.API_ROOT_PROPERTY) == null)
        {
            System.setProperty(FeedLoader.API_ROOT_PROPERTY, youTube.apiRoot());
        }
        AudioStandIn audio = AudioHost.install(app);
        AudioHost.bindPlayer(app);
        // Any value of the property, even an empty one, turns the network off.
        if (System.getProperty("offline") != null)
        {
            // No network: the outside hosts, which the stand-ins play, can't be reached.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            youTube.stop();
            audio.stop();
        }
        // The device's user has already let the app use storage, which keeps the app's databases.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Any database name gives the database path, and its parent is the app's database folder,
        // which is the folder that is synced. Restoring it before run lets the app open the
        // previous run's data.
        copy(DEVICE_DATABASES, app.getDatabasePath("x").getParentFile());
        try
        {
            run(app);
        }
        finally
        {
            // Runs in finally, so the databases are saved even when a step throws.
            copy(app.getDatabasePath("x").getParentFile(), DEVICE_DATABASES);
        }
    }

    private static void run(Application app) throws Exception
    {
        Activity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        show(dashboard);
        Activity opened = dashboard;
        String entry = System.getProperty("entry", "");
        // The dashboard's list shows this array in order, so index i of a matching name is also
        // its adapter position.
        String[] names = dashboard.getResources().getStringArray(R.array.activity_000_classes);
        RecyclerView list = (RecyclerView) dashboard.findViewById(R.id.recycler);
        for (int i = 0; i < names.length; i++)
        {
            if (names[i].equals(entry))
            {
                // The holder for position i exists only once the list has scrolled to it and been
                // laid out. Without these two lines, findViewHolderForAdapterPosition could return
                // no holder.
                list.scrollToPosition(i);
                layout(dashboard);
                System.out.println("tap: " + entry);
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // The intent is only peeked first. It is taken off the queue only when it names
                // one of this app's screens, which is then built here. An intent for another app
                // stays queued, so show prints it as "intent started".
                Intent next = shadowOf(app).peekNextStartedActivity();
                if (next != null && next.getComponent() != null
                        && next.getComponent().getPackageName().equals(dashboard.getPackageName()))
                {
                    shadowOf(app).getNextStartedActivity();
                    Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    opened = Robolectric.buildActivity(screen, next).setup().get();
                }
                show(opened);
            }
        }
        ViewPager pager = find(opened.getWindow().getDecorView(), ViewPager.class);
        // Each round moves one page right without animation, and the loop stops at once when the
        // screen has no ViewPager. For example, -Dswipe=2 makes two swipe steps, each followed by
        // show.
        for (int i = Integer.getInteger("swipe", 0); i > 0 && pager != null; i--)
        {
            System.out.println("swipe");
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
            show(opened);
        }
        String pull = System.getProperty("pull", "");
        if (!pull.isEmpty())
        {
            RecyclerView feed = find(opened.getWindow().getDecorView(), RecyclerView.class);
            if (pull.equals("up"))
            {
                // For "up" the list is first scrolled to its last item, so the drag begins at its
                // end.
                feed.scrollToPosition(feed.getAdapter().getItemCount() - 1);
                layout(opened);
            }
            System.out.println("pull " + pull);
            // "down" drags from y 200 to 700, pulling at the top. Any other value drags from 700
            // to 100, pushing up past the end.
            drag(opened, pull.equals("down") ? 200 : 700, pull.equals("down") ? 700 : 100);
            SwipeRefreshLayout top = find(opened.getWindow().getDecorView(), SwipeRefreshLayout.class);
            // The refresh is called by hand only when the drag left the layout refreshing, so a
            // pull that did not start a refresh calls nothing.
            if (pull.equals("down") && top != null && top.isRefreshing())
            {
                // The layout tells its listener at the end of its spinner's view animation,
                // which Robolectric never runs: the host does that step.
                ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(top, "mListener")).onRefresh();
            }
            show(opened);
        }
        // Items count from 1 on the command line, so -Dtap=3 scrolls to and clicks adapter
        // position 2.
        int tap = Integer.getInteger("tap", 0);
        if (tap > 0)
        {
            RecyclerView items = find(opened.getWindow().getDecorView(), RecyclerView.class);
            items.scrollToPosition(tap - 1);
            layout(opened);
            System.out.println("tap item " + tap);
            items.findViewHolderForAdapterPosition(tap - 1).itemView.performClick();
            show(opened);
        }
        String link = System.getProperty("link", "");
        WebView page = (WebView) opened.findViewById(R.id.webView1);
        if (!link.isEmpty() && page != null)
        {
            System.out.println("link: " + link);
            // The WebView's part: the page's client decides, and a link it leaves is loaded.
            if (!shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link))
            {
                page.loadUrl(link);
            }
            show(opened);
        }
        // Each comma-separated name is one step, and splitting "" gives one empty name, which is
        // skipped.
        for (String press : System.getProperty("press", "").split(","))
        {
            if (press.isEmpty())
            {
                continue;
            }
            System.out.println("press " + press);
            // A name with no such resource id gives 0.
            int id = opened.getResources().getIdentifier(press, "id", opened.getPackageName());
            View target = opened.findViewById(id);
            // "back" is checked first, so it never goes through the id lookup. It sends a full
            // down and up pair, as a key press on a device would.
            if (press.equals("back"))
            {
                opened.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                opened.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            else if (target != null)
            {
                target.performClick();
            }
            else
            {
                // A name with no view on screen is treated as an options menu item with that id.
                opened.onOptionsItemSelected(new RoboMenuItem(id));
            }
            show(opened);
        }
        for (String context : System.getProperty("context", "").split(","))
        {
            if (context.isEmpty())
            {
                continue;
            }
            // A long press on item N of the list, then the menu's item of group G.
            String[] item = context.split(":");
            System.out.println("context menu of item " + item[0] + ", group " + item[1]);
            RoboMenuItem choice = new RoboMenuItem(Integer.parseInt(item[0]) - 1);
            choice.setGroupId(Integer.parseInt(item[1]));
            opened.onContextItemSelected(choice);
            show(opened);
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())
            {
                // The user closes it. Android prepares a managed dialog each time it shows;
                // Robolectric only when it creates one, so the track-info dialog (2) goes too.
                ShadowDialog.getLatestDialog().dismiss();
                opened.removeDialog(2);
            }
        }
    }

    /** Copies the files of one folder into another, as the device keeps them. */
    private static void copy(File from, File to) throws IOException
    {
        // A missing source folder gives no files, so nothing is copied and the target folder is
        // not created.
        for (File file : from.isDirectory() ? from.listFiles() : new File[0])
        {
            to.mkdirs();
            // Existing files are overwritten, so the copied folder replaces the one that was
            // there, file by file.
            Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** A finger's drag on the screen, from y0 to y1 at its middle. */
    static void drag(Activity activity, int y0, int y1)
    {
        View decor = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // x 240 is the middle of the 480-pixel-wide window that layout sets.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, y0, 0));
        for (int i = 1; i <= 10; i++)
        {
            // Ten moves 20 ms apart, spaced evenly. From 200 to 700, the finger passes 250, 300
            // and on up to 700.
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 240, y0 + (y1 - y0) * i / 10f, 0));
        }
        // The finger lifts at 250 ms, 50 ms after the last move, at the end point.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 240, y1, 0));
    }

    /** Runs the services that the app started, as the device would. */
    static void runServices() throws Exception
    {
        AudioHost.runStartedServices(RuntimeEnvironment.getApplication());
    }

    /**
     * Counts the screenshots taken per screen class, so repeated screens get numbered PNGs that do
     * not overwrite each other.
     */
    static final java.util.Map<String, Integer> shown = new java.util.HashMap<>();
    /** The toasts shown so far: a step prints the toast that it showed. */
    private static int toasts;

    /**
     * Depth-first, checking the view itself before its children in order, so the first match in
     * tree order is returned, or null when none matches.
     */
    static <T extends View> T find(View view, Class<T> type)
    {
        if (type.isInstance(view))
        {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    static void show(Activity activity) throws Exception
    {
        // The host's main loop: run what is posted, run the services started, and give the app's
        // worker threads time.
        for (int i = 0; i < 20; i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            runServices();
            Thread.sleep(100);
        }
        // A final idle runs anything the last round posted before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = layout(activity);
        System.out.println("screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        print(decor);
        File cache = new File(new AudioCacheMap().getDirectory());
        if (cache.isDirectory())
        {
            System.out.println("  audio cache: " + String.join(", ", cache.list()));
        }
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (android.service.notification.StatusBarNotification shown : notifications.getActiveNotifications())
        {
            System.out.println("  notification: " + shown.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + shown.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        for (int type : new int[] {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM})
        {
            if (RingtoneManager.getActualDefaultRingtoneUri(activity, type) != null)
            {
                System.out.println("  default sound " + type + ": " + RingtoneManager.getActualDefaultRingtoneUri(activity, type));
            }
        }
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())
        {
            List<String> dialogTexts = new ArrayList<>();
            texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), dialogTexts);
            System.out.println("  dialog: " + String.join(" | ", dialogTexts));
        }
        // Each started intent is taken off the queue as it is printed, so it is reported only
        // once.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
        {
            System.out.println("  intent started: " + next + (next.getData() != null ? " " + next.getData() : ""));
            // A chooser carries the shared intent inside it, so its text is read from that inner
            // intent.
            Intent shared = Intent.ACTION_CHOOSER.equals(next.getAction()) ? next.getParcelableExtra(Intent.EXTRA_INTENT) : next;
            if (shared.getStringExtra(Intent.EXTRA_TEXT) != null)
            {
                System.out.println("    " + shared + ": " + shared.getStringExtra(Intent.EXTRA_TEXT));
            }
        }
        // Only the newest toast is printed, and only when the count has grown since the previous
        // show.
        if (ShadowToast.shownToastCount() > toasts)
        {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (activity.isFinishing())
        {
            System.out.println("  finished");
        }
        // The bitmap takes the decor's size, which layout has just set to 480 by 800.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        String name = activity.getClass().getSimpleName();
        // The first shot of MainActivity is MainActivity.png, and the second is
        // MainActivity-2.png.
        int step = shown.merge(name, 1, Integer::sum);
        File png = new File("target/screens/" + name + (step > 1 ? "-" + step : "") + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png: " + png.getAbsolutePath());
    }

    static View layout(Activity activity)
    {
        View decor = activity.getWindow().getDecorView();
        // The size matches the run's qualifiers, where mdpi makes 480dp by 800dp into 480 by 800
        // pixels. Laying out by hand makes sure that views exist and have sizes before they are
        // read or drawn.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        return decor;
    }

    /** Prints each list entry (every adapter position, bound in turn) and each loaded page. */
    static void print(View view)
    {
        // GONE and INVISIBLE views are skipped along with everything inside them.
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null)
        {
            RecyclerView list = (RecyclerView) view;
            @SuppressWarnings("unchecked")
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++)
            {
                // A fresh holder is created and bound for each position instead of reading the
                // laid-out rows. That way entries scrolled off screen are printed too.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                List<String> texts = new ArrayList<>();
                texts(holder.itemView, texts);
                System.out.println("  " + (i + 1) + ". " + String.join(" | ", texts));
            }
        }
        else if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null)
        {
            ViewPager pager = (ViewPager) view;
            System.out.println("  page " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount()
                    + ": " + pager.getAdapter().getPageTitle(pager.getCurrentItem()));
            for (int i = 0; i < pager.getChildCount(); i++)
            {
                View page = pager.getChildAt(i);
                // Only the child whose left edge lines up with the pager's scroll is the page in
                // view. Its neighbours kept by the pager are left out.
                if (page.getLeft() - pager.getScrollX() == 0)
                {
                    List<String> texts = new ArrayList<>();
                    texts(page, texts);
                    System.out.println("  shows: " + String.join(" | ", texts));
                }
            }
        }
        else if (view.getId() == R.id.music_controls)
        {
            List<String> texts = new ArrayList<>();
            texts(view, texts);
            System.out.println("  controls: " + String.join(" | ", texts));
        }
        else if (view instanceof WebView)
        {
            System.out.println("  page: " + ((WebView) view).getUrl());
        }
        else if (view instanceof ViewGroup)
        {
            // The branches above print a list, pager, control bar or page as a whole and do not
            // descend further. Only other groups are walked here.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    static void texts(View view, List<String> texts)
    {
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        // Buttons are TextViews too, so their labels are collected. Empty texts are skipped so no
        // blank parts appear between the separators.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            texts.add(((TextView) view).getText().toString());
        }
        else if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
