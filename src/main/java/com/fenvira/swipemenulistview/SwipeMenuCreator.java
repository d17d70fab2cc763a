package com.fenvira.swipemenulistview;

/**
 * Fills the menu of one row with its items.
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
