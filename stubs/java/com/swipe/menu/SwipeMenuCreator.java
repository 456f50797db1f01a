/*
 * Stand-in for SwipeMenuCreator of the swipe-menu list library (com.swipe.menu), which no registry
 * serves: fills the menu of each row of a SwipeMenuListView.
 */
package com.swipe.menu;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
