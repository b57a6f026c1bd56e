package com.garlerel.zjjk.view;

/**
 * 菜单创建器接口。
 */
public interface SwipeMenuCreator {
	
	/**
	 * 当创建菜单时回调该方法，您只需要向菜单中添加菜单项即可。
	 */
	void create(SwipeMenu menu);

}
