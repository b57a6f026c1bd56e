/*
 * Caches views found by id within one row and attaches itself to the row as its tag, so an adapter
 * can get it back from a recycled view.
 */
package com.garlerel.zjjk.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 通用ViewHolder：缓存一行中按id查找过的控件
 */
public class CommonViewHolder {
	private final View convertView;
	private final SparseArray<View> views = new SparseArray<View>();

	public CommonViewHolder(View convertView) {
		this.convertView = convertView;
		convertView.setTag(this);
	}

	public View getConvertView() {
		return convertView;
	}

	public View getView(int viewId) {
		View view = views.get(viewId);
		// An id that is not found is stored as null and looked up again on the next call.
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return view;
	}

	public TextView getTextView(int viewId) {
		return (TextView) getView(viewId);
	}

	public ImageView getImageView(int viewId) {
		return (ImageView) getView(viewId);
	}
}
