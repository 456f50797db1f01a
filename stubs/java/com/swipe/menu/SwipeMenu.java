/*
 * Stand-in for SwipeMenu of the swipe-menu list library (com.swipe.menu), which no registry
 * serves: the items revealed when a row of a SwipeMenuListView is swiped left.
 */
package com.swipe.menu;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    private final Context context;
    private final List<SwipeMenuItem> items = new ArrayList<>();
    /** The creator that filled this menu (set by SwipeMenuListView). */
    SwipeMenuCreator creator;

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
