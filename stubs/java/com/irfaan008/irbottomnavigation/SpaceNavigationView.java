// Stand-in for SpaceNavigationView: a plain bottom bar, a tab per item and a centre button.
package com.irfaan008.irbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SpaceNavigationView extends LinearLayout {

    private static final int SELECTED = 0xFFE91E63, NORMAL = 0xFF757575;
    private final ArrayList<SpaceItem> items = new ArrayList<>();
    private SpaceOnClickListener listener;
    private int selected;

    public SpaceNavigationView(Context context) {
        this(context, null);
    }

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
    }

    /** Starts the view; items added later with addSpaceItem() show up as they come. */
    public void initWithSaveInstanceState(Bundle savedInstanceState) {
        // The saved-state Bundle is ignored here, so the selected tab always starts at index 0
        // after recreation, unlike the library, whose initWithSaveInstanceState keeps the Bundle
        // to restore the selected item.
        build();
    }

    /** Adds a tab. */
    public void addSpaceItem(SpaceItem item) {
        items.add(item);
        build();
    }

    public void setSpaceOnClickListener(SpaceOnClickListener listener) {
        this.listener = listener;
    }

    private void build() {
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            if (i == items.size() / 2) {
                addCentre();
            }
            final int index = i;
            final SpaceItem item = items.get(i);
            TextView tab = cell(item.title, i == selected ? SELECTED : NORMAL);
            tab.setCompoundDrawablesWithIntrinsicBounds(0, item.icon, 0, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index == selected) {
                        if (listener != null) listener.onItemReselected(index, item.title);
                        return;
                    }
                    selected = index;
                    build();
                    if (listener != null) listener.onItemClick(index, item.title);
                }
            });
        }
        if (items.isEmpty()) {
            addCentre();
        }
    }

    private void addCentre() {
        TextView centre = cell("Library", Color.WHITE);
        centre.setTypeface(Typeface.DEFAULT_BOLD);
        centre.setBackgroundColor(SELECTED);
        centre.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCentreButtonClick();
            }
        });
    }

    private TextView cell(String text, int colour) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(colour);
        view.setTextSize(12);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 8, 0, 8);
        addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return view;
    }
}
