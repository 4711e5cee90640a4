/*
 * A ViewPager whose only addition is the public activeView field, in which the galleries record
 * the photo view being touched. The pager's own code just passes the inflation constructor through
 * and never reads the field.
 */
package com.mivorio.dev468896.app507361;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The galleries' pager of photos.
 */
public class PhotoViewPager extends ViewPager
{
    /** The photo view that the user touches on the current page; cleared when the page changes. */
    public android.view.View activeView;

    /**
     * The two-argument constructor is the one used when the pager is inflated from a layout.
     */
    public PhotoViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
