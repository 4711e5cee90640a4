/*
 * Checkbox preference whose title may wrap onto several lines instead of being held to one.
 */
package com.mivorio.dev468896.app507361;

import android.content.Context;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomCheckboxPreference extends CheckBoxPreference
{
    public CustomCheckboxPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomCheckboxPreference(Context context)
    {
        super(context);
    }

    @Override
    public final void onBindViewHolder(final PreferenceViewHolder holder)
    {
        super.onBindViewHolder(holder);
        // Runs after the standard binding, so that binding cannot undo the change; the title is
        // found by the platform title id and is left alone when the bound layout has no such view.
        TextView textView = (TextView) holder.findViewById(android.R.id.title);
        if (textView != null)
        {
            textView.setSingleLine(false);
        }
    }
}
