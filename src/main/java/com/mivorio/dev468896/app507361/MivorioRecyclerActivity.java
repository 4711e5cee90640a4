/*
 * Sets up every list screen the same way: the base activity's onCreate runs first, then the screen
 * finds R.id.recycler and gives it a one-column ColumnGridLayoutManager and the adapter its
 * subclass builds.
 */
package com.mivorio.dev468896.app507361;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

/**
 * A screen whose content is a list, R.id.recycler in its layout, laid out by the app's grid.
 */
public abstract class MivorioRecyclerActivity extends MivorioActivity
{
    protected RecyclerView recyclerView;

    /**
     * Called once per onCreate, after recyclerView has been assigned and given its layout manager,
     * so an override may use recyclerView.
     */
    protected abstract RecyclerView.Adapter createAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // findViewById returns null when the content view holds no R.id.recycler, and the next
        // line would then throw NullPointerException.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new ColumnGridLayoutManager(this, 1));
        recyclerView.setAdapter(createAdapter());
    }
}
