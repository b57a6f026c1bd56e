/*
 * Feeds a VerticalBannerView from a list of news items. getCount gives the size, getView inflates
 * one item layout, and setItem fills the title and makes a click open pressUrl with ACTION_VIEW. A
 * null list counts as empty.
 */
package com.garlerel.zjjk.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.bean.HomeNewsBean;
import com.garlerel.zjjk.scrolllistview.VerticalBannerView;

import java.util.List;

/**
 * 公告栏VerticalBannerView的适配器：每条显示标题，点击打开链接。
 */
public class BannerAdapter {

	private List<HomeNewsBean> mDatas;

	public BannerAdapter(List<HomeNewsBean> datas) {
		mDatas = datas;
	}

	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	public View getView(VerticalBannerView parent) {
		return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner, parent, false);
	}

	public void setItem(View view, int position) {
		// item is final so the click listener can use it. Each setItem call replaces the view's
		// earlier listener.
		final HomeNewsBean item = mDatas.get(position);
		((TextView) view.findViewById(R.id.title)).setText(item.pressTitle);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.pressUrl)));
				} catch (Exception e) {
					Toast.makeText(v.getContext(), "未找到浏览器！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

}
