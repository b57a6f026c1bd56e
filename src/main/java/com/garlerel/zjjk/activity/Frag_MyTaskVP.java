/*
 * Hosts a two-page ViewPager of task lists, with a radio group of tabs and a sliding underline
 * image kept in step with it. onCreateView inflates the layout, then initView finds the views,
 * initData sizes the underline and builds the adapter over a Frag_MyTaskList and a
 * Frag_MyFinishList on the child fragment manager, and initMonitor wires the listeners. This order
 * matters because each step uses views found by the one before. Paging checks the matching radio
 * button and records currIndex, and checking a radio button moves the pager, so the two listeners
 * drive each other.
 */
package com.garlerel.zjjk.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.adapter.ViewPagerAdapter;
import com.garlerel.zjjk.util.DisplayUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** 我的任务的框框 */
public class Frag_MyTaskVP extends Frag_Base {

	private View rootView;

	private ViewPager mViewPager;
	/**
	 * Number of pages; it also divides the width given to the underline and sets the off-screen
	 * page limit.
	 */
	private final int PAGE_SIZE = 2;
	private ViewPagerAdapter pageAdapter;
	private List<Fragment> fragmentList;
	
	private RadioGroup pageRgp;
	private RadioButton page1Rbtn;
	private RadioButton page2Rbtn;
	private ImageView underlineIV;
	private int currIndex = 0;// 当前页卡编号
	private int underlineWidth;// 下划线宽度
	
	private Frag_MyTaskList myTaskFrag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_mytask_vp, container, false);
	
		initView();
		initData();

		initMonitor();

		mViewPager.setCurrentItem(0);
		
		return rootView;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		/** 通过反射将子FragmentManager置空 */
		try {
		    // Reaches the support Fragment's private mChildFragmentManager by name and sets it to
		    // null after detaching; if that field is missing or inaccessible, the detach fails
		    // with a RuntimeException.
		    Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
		    childFragmentManager.setAccessible(true);
		    childFragmentManager.set(this, null);
	
		} catch (NoSuchFieldException e) {
		    throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
		    throw new RuntimeException(e);
		}
	}
	
	/**
	 * Works only after onCreateView, since mViewPager and myTaskFrag are null before it; jumps
	 * back to the first page and asks that page's list to reload.
	 */
	public void setCurrentItemZeroAndRefresh(){
		mViewPager.setCurrentItem(0);
		myTaskFrag.getDataFromServer();
	}

	private void initView() {
		mViewPager = (ViewPager) rootView.findViewById(R.id.viewpage);
		pageRgp = (RadioGroup) rootView.findViewById(R.id.page_rgp);
		page1Rbtn = (RadioButton) rootView.findViewById(R.id.page_1_rbtn);
		page2Rbtn = (RadioButton) rootView.findViewById(R.id.page_2_rbtn);
		underlineIV = (ImageView) rootView.findViewById(R.id.underline_iv);

		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void initUnderline() {
		// Each tab's underline gets an equal share of the x value: with x of 1080 and PAGE_SIZE 2,
		// the width is 540.
		underlineWidth = DisplayUtil.getDisplayMetrics().x / PAGE_SIZE;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) underlineIV
				.getLayoutParams();
		lp.width = underlineWidth;
		underlineIV.setLayoutParams(lp);
	}
	
	private void initData() {
		initUnderline();
		
		fragmentList = new ArrayList<Fragment>();
		myTaskFrag = new Frag_MyTaskList();
		fragmentList.add(myTaskFrag);
		fragmentList.add(new Frag_MyFinishList());
		
		pageAdapter = new ViewPagerAdapter(this.getChildFragmentManager(), fragmentList);
        // A limit of PAGE_SIZE - 1, here 1, keeps both pages alive while either is shown.
        mViewPager.setOffscreenPageLimit(PAGE_SIZE-1);
        mViewPager.setPageMargin(1);
        mViewPager.setPageMarginDrawable(android.R.drawable.divider_horizontal_bright);

        mViewPager.setAdapter(pageAdapter);
	}

	private void initMonitor() {
		// Replaces the listener already set in initView with a new instance of the same class.
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		pageRgp.setOnCheckedChangeListener(new RgpCheckedChangeListener());
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/** =========================== 内部类 ============================= */

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			/** 弹性图片偏移 */
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) underlineIV
					.getLayoutParams();
			// Slides the underline with the drag: on page 0 at offset 0.5 with width 540, the left
			// margin is 270, and it reaches 540 when page 1 settles.
			lp.leftMargin = (int) ((underlineWidth * position) + (underlineWidth * positionOffset));
			underlineIV.setLayoutParams(lp);
		}

		@Override
		public void onPageSelected(int index) {
			// Indexes beyond 1 check no button, but currIndex is still updated.
			switch (index) {
			case 0:
				page1Rbtn.setChecked(true);
				break;
			case 1:
				page2Rbtn.setChecked(true);
				break;
			}

			currIndex = index;
		}
	}
	
	private class RgpCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.page_1_rbtn:
				mViewPager.setCurrentItem(0);
				break;
			case R.id.page_2_rbtn:
				mViewPager.setCurrentItem(1);
				break;
			}
		}
	}
	
	public int getCurrIndex() {
		return currIndex;
	}

}
