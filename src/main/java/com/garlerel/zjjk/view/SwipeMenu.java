/*
 * Ordered list of buttons for one row's swipe menu, filled by a SwipeMenuCreator and read back
 * when the row builds its button strip.
 */
package com.garlerel.zjjk.view;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单，由SwipeMenuCreator向其中添加菜单项。
 */
public class SwipeMenu {

	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}

}
