/*
 * Serves as the launcher screen: a RecyclerView lists the class names of
 * R.array.activity_000_classes, labelled by R.array.activity_000_titles, and a tap opens the entry
 * by reflection. Its overrides mark it as the home screen with no Up arrow, and its access check
 * always passes because it asks for the product none.
 */
package com.mivorio.dev468896.app507361;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The app's launcher: the dashboard that lists every screen of R.array.activity_000_classes.
 */
public class MainActivity extends DashboardActivity
{
    /**
     * Static, so one checker serves every instance of this screen.
     */
    private static MivorioActivity.AccessChecker accessChecker = new MivorioActivity.AccessChecker();

    @Override
    protected final boolean shouldHideActionBar()
    {
        return false;
    }

    @Override
    protected final boolean shouldShowContentAd()
    {
        return true;
    }

    @Override
    protected final boolean isHomeActivity()
    {
        return true;
    }

    @Override
    protected final boolean isDetailActivity()
    {
        return false;
    }

    @Override
    public final String[] getActivityClasses()
    {
        // Entries are class names relative to the package, as openEntry expects them.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType()
    {
        return "Dashboard";
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.app_name);
    }

    @Override
    protected final boolean isAccessAllowed()
    {
        return accessChecker.check(this, "none");
    }

    @Override
    protected final void setContentLayout()
    {
        setContentView(R.layout.dashboard_main);
    }

    @Override
    protected final RecyclerView.Adapter createAdapter()
    {
        // Titles pair with names by index; a name beyond the end of the titles array is shown as
        // its own label.
        return new EntryAdapter(getActivityClasses(), getResources().getStringArray(R.array.activity_000_titles));
    }

    /**
     * Opens an entry: an Activity is started; any other class is created and its
     * runIntent(Context) called. An entry whose class is not in the build shows a toast.
     */
    final void openEntry(String name)
    {
        try
        {
            // Class.forName needs the full name, so the package is prefixed to the entry.
            Class<?> entryClass = Class.forName(getPackageName() + "." + name);
            if (Activity.class.isAssignableFrom(entryClass))
            {
                startActivity(new Intent(this, entryClass));
            }
            else
            {
                // A non-Activity entry needs a public no-argument constructor and a public
                // runIntent(Context); each tap makes a new instance.
                entryClass.getMethod("runIntent", Context.class).invoke(entryClass.newInstance(), this);
            }
        }
        catch (Exception e)
        {
            // Catching Exception folds a missing class, a missing method, a failed construction
            // and an exception thrown inside runIntent into the same toast.
            Toast.makeText(this, getString(R.string.screen_not_available, name), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An inner class, not static, so its holders can call openEntry on this activity.
     */
    final class EntryAdapter extends RecyclerView.Adapter<EntryAdapter.Holder>
    {
        private final String[] names;
        private final String[] titles;

        EntryAdapter(String[] names, String[] titles)
        {
            this.names = names;
            this.titles = titles;
        }

        final class Holder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            final TextView title;

            Holder(View view)
            {
                super(view);
                title = (TextView) view.findViewById(R.id.title);
                // The whole row is the click target.
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view)
            {
                int position = getAdapterPosition();
                // NO_POSITION comes back while the row is being removed or laid out, and the tap
                // is then ignored.
                if (position != RecyclerView.NO_POSITION)
                {
                    openEntry(names[position]);
                }
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_row, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position)
        {
            holder.title.setText(position < titles.length ? titles[position] : names[position]);
        }

        @Override
        public int getItemCount()
        {
            // The count follows the names, so titles beyond the last name are never shown.
            return names.length;
        }
    }
}
