// Stand-in for SpaceNavigationView's SpaceItem: a tab's title and icon.
package com.irfaan008.irbottomnavigation;

public class SpaceItem {

    final String title;
    final int icon;

    public SpaceItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }
}
