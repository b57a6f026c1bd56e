/*
 * GridLayoutManager with auto-measure turned on. A RecyclerView using it inside a scrolling parent
 * lays out every row and takes their total height.
 */
package com.garlerel.zjjk.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 测量全部行的GridLayoutManager：RecyclerView放在可滚动的父布局中时，高度包住全部内容。
 */
public class FullyGridLayoutManager extends GridLayoutManager {

	public FullyGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
		// 自动测量：高度不受限时布局全部子项，按全部行的高度测量
		setAutoMeasureEnabled(true);
	}

}
