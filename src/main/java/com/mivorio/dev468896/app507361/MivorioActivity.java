/*
 * Base screen whose onCreate fixes the order every screen goes through: theme, content layout,
 * title, Up arrow, access check, then ads. Subclasses answer the abstract questions; a refused
 * screen is hidden, shows a toast and finishes before its ads load. After creation the colours are
 * applied once, with white for both, and the Up arrow closes the screen.
 */
package com.mivorio.dev468896.app507361;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

/**
 * Base of every screen: theme, access check, content, title, Up arrow and ads.
 */
public abstract class MivorioActivity extends AppCompatActivity
{
    /**
     * Answers whether a screen that needs the given product may open. "none" names no product, so
     * such a screen is open. Any other product would have to be bought, and the app sells nothing.
     */
    public static class AccessChecker
    {
        /**
         * Only the product id none passes; every other id is refused.
         */
        public boolean check(Context context, String productId)
        {
            return "none".equals(productId);
        }
    }

    /** True only for the dashboard. */
    protected abstract boolean isHomeActivity();

    /** True: the screen shows an Up arrow back to the dashboard. */
    protected abstract boolean isDetailActivity();

    /** The app's screens, relative to the package. */
    public abstract String[] getActivityClasses();

    protected abstract String getActivityType();

    protected abstract String getActivityTitle();

    protected abstract boolean isAccessAllowed();

    protected abstract void setContentLayout();

    protected int getThemeStyle()
    {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate so that views inflated afterwards use it.
        setTheme(getThemeStyle());
        super.onCreate(savedInstanceState);
        // The application context is stored rather than the activity, so the static field never
        // holds this screen.
        NetworkChecker.context = getApplicationContext();
        setContentLayout();
        setTitle(getActivityTitle());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            // The arrow shows only for a detail screen that is not the dashboard.
            actionBar.setDisplayHomeAsUpEnabled(isDetailActivity() && !isHomeActivity());
        }
        if (!isAccessAllowed())
        {
            // A refused screen does not show its content.
            findViewById(android.R.id.content).setVisibility(View.GONE);
            Toast.makeText(this, R.string.access_denied, Toast.LENGTH_LONG).show();
            // The return skips refreshAds, so a refused screen never loads ads.
            finish();
            return;
        }
        refreshAds();
    }

    /** The screen's views exist now: its colours are the theme's (white asks a screen for them). */
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        applyColors(Color.WHITE, Color.WHITE);
    }

    /** Loads the screen's ads; screens call super first. */
    public void refreshAds()
    {
    }

    protected void setActivityTitle(int resId)
    {
        setTitle(resId);
    }

    protected boolean createOptionsMenu(MenuInflater inflater, Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    /** Colours of the screen: the theme's primary colour and its accent. */
    protected void applyColors(int background, int foreground)
    {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // Up closes this screen rather than starting the dashboard again, returning to
            // whatever lies beneath it in the back stack.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
