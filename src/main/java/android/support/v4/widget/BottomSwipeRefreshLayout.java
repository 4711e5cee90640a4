/*
 * Adds pull-to-load-more at the bottom of a FrameLayout. When the list child cannot scroll further
 * down and a drag moves upward past the threshold, the layout takes over the gesture. On release
 * it shows its bottom spinner and calls the listener. The host must call setRefreshing(false) when
 * loading ends, because only that hides the spinner and lets a new pull start. While refreshing is
 * true, no pull is taken.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The app's own layout, beside SwipeRefreshLayout: a pull past the end of its list (its first
 * child) asks its listener for more, with a spinner at the bottom while it loads.
 */
public class BottomSwipeRefreshLayout extends FrameLayout
{
    /** Told of a pull past the end of the list. */
    public interface OnBottomRefreshListener
    {
        void onBottomRefresh();
    }

    /** Whether a bottom refresh runs. */
    public boolean refreshing;

    private OnBottomRefreshListener listener;
    private final ProgressBar spinner;
    private final int distance;
    private float startY = -1;

    public BottomSwipeRefreshLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Eight times the platform touch slop; with a slop of 8 px, a pull must travel more than
        // 64 px upward.
        distance = ViewConfiguration.get(context).getScaledTouchSlop() * 8;
        spinner = new ProgressBar(context);
        spinner.setVisibility(View.GONE);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnBottomRefreshListener(OnBottomRefreshListener listener)
    {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing)
    {
        this.refreshing = refreshing;
        spinner.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        // Keeps the spinner drawn above the list, which can be added after it.
        spinner.bringToFront();
    }

    private View list()
    {
        // The spinner is added in the constructor, so it can sit at index 0 ahead of children
        // added later. The list is whichever of the first two children is not the spinner, or null
        // if there is none.
        return getChildAt(0) == spinner ? getChildAt(1) : getChildAt(0);
    }

    /** As its list, so that an outer SwipeRefreshLayout pulls only at the list's top. */
    @Override
    public boolean canScrollVertically(int direction)
    {
        View list = list();
        return list != null && list.canScrollVertically(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        View list = list();
        // startY minus the current y is positive for an upward drag. Interception needs that to
        // exceed distance while the list is already at its end and cannot scroll down.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            startY = event.getY();
        }
        else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && list != null
                && !list.canScrollVertically(1) && startY - event.getY() > distance)
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The release is measured against the same ACTION_DOWN position, so a finger that comes
        // back under the threshold before lifting triggers nothing.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !refreshing && startY - event.getY() > distance)
        {
            setRefreshing(true);
            if (listener != null)
            {
                listener.onBottomRefresh();
            }
        }
        // Returns true for every event, so the layout keeps receiving the rest of the gesture
        // after intercepting it.
        return true;
    }
}
