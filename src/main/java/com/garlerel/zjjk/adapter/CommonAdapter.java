/*
 * A ListView adapter base that inflates one layout for every row. It reuses recycled rows through
 * the CommonViewHolder stored in their tag, and leaves filling the row to onBindViewHolder. A null
 * list gives zero rows.
 */
package com.garlerel.zjjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * 通用列表适配器：每行使用同一个布局，子类在onBindViewHolder中绑定数据
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> data;
	private final int layoutId;

	public CommonAdapter(Context context, List<T> data, int layoutId) {
		this.context = context;
		this.data = data;
		this.layoutId = layoutId;
	}

	public CommonAdapter(Context context, T[] data, int layoutId) {
		// Arrays.asList wraps the array without copying, so the list has the array's fixed size
		// and sees changes to its elements.
		this(context, Arrays.asList(data), layoutId);
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids do not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommonViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
			holder = new CommonViewHolder(convertView);
		} else {
			// A row inflated here always carries a holder in its tag, because the CommonViewHolder
			// constructor sets it.
			holder = (CommonViewHolder) convertView.getTag();
		}
		onBindViewHolder(holder, position, getItem(position));
		return convertView;
	}

	public abstract void onBindViewHolder(CommonViewHolder holder, int position, T item);
}
