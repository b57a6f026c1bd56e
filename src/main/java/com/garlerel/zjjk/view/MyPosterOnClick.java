/*
 * Reports a tap on a banner page by its index in the data list.
 */
package com.garlerel.zjjk.view;

/**
 * 功能 自定义事件
 */
public interface MyPosterOnClick {
	public void onMyclick(int number);
}
