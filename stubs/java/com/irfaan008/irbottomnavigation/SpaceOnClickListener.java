// Stand-in for SpaceNavigationView's SpaceOnClickListener: b() centre button, a() tab tap, c() tap on the selected tab.
package com.irfaan008.irbottomnavigation;

public interface SpaceOnClickListener {

    void b();

    void a(int index, String title);

    void c(int index, String title);
}
