/*
 * Base dashboard screen where subclasses choose whether the action bar title is hidden and whether
 * a content ad is loaded. When the title stays shown, onCreate records this screen's position
 * among the configured activity classes. The options menu gains a share item, handled here before
 * AppConfig and the parent class get other items.
 */
package com.mivorio.dev468896.app507361;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class DashboardActivity   extends MivorioRecyclerActivity
{
    /**
     * Position of this class within getActivityClasses(), or -1 when the title is hidden or no
     * entry matches.
     */
    int selectedIndex = -1;

    protected abstract boolean shouldHideActionBar();
    protected abstract boolean shouldShowContentAd();

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (shouldHideActionBar())
        {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) actionBar.setDisplayShowTitleEnabled(false);
        }
        else
        {
            //noinspection ConstantConditions
            if (selectedIndex == -1)
            {
                // Find this activity's position among the configured activity classes
                String[] values     = getActivityClasses();
                // Entries are compared as names relative to the application package: an entry
                // "Foo" matches only a class whose full name is the package name plus ".Foo".
                String   entryClass = getClass().getName();
                String   packageNamePrefix = getPackageName()+".";
                for (int i = 0; i < values.length; i++)
                {
                    if (entryClass.equals(packageNamePrefix+values[i]))
                    {
                        selectedIndex = i;
                        break;
                    }
                }
            }
        }

        if (shouldShowContentAd())
        {
            // The ad container is cast to LinearLayout; onActivityCreated below runs whether or
            // not an ad was requested.
            LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
            AdLoader.loadContentAd(this, adLayout);
        }

        AdLoader.onActivityCreated();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        if (menuInflater != null)
        {
            menuInflater.inflate(R.menu.dashboard_options_menu, menu);
        }

        // Share item, always shown in the action bar
        MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
        if (item != null)
        {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (item != null)
            {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        // Returns the parent's result, so whether the menu is shown depends on it.
        return super.onCreateOptionsMenu(menu);
    }

    private ImageView backgroundImage;
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Drops the image and background drawables and the field itself, so the destroyed activity
        // no longer references them.
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Share is matched before AppConfig sees the item, so AppConfig never handles R.id.share;
        // items AppConfig leaves unhandled fall through to the parent.
        if (item.getItemId() == R.id.share)
        {
            startActivity(IntentUtils.createShareIntent(this));
            return true;
        }
        else
        {
            boolean handled = AppConfig.handleOptionsItem(this, item);
            if (!handled)
            {
                handled = super.onOptionsItemSelected(item);
            }

            return handled;
        }
    }

    /**
     * The lifecycle overrides below only call through to the parent.
     */
    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }
}
