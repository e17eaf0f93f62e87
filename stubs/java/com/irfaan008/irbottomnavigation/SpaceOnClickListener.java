// Stand-in for SpaceNavigationView's SpaceOnClickListener: the centre button, a tab tap, a tap on the selected tab.
package com.irfaan008.irbottomnavigation;

public interface SpaceOnClickListener {

    void onCentreButtonClick();

    void onItemClick(int index, String title);

    void onItemReselected(int index, String title);
}
