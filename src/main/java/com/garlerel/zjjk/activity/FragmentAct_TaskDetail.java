/*
 * Shows one job's details on a ViewPager with one or two pages, kept in step with a two-button
 * radio tab bar and a sliding underline. The TruckOrder and Job arrive as intent extras keyed by
 * class simple name; if either is missing, the activity shows an error and finishes. A job marked
 * as double adds a second page for the related job from the same order; otherwise the tab bar is
 * hidden. The right button opens route planning only after the navigation engine reports it is
 * initialised, and it is hidden once the job is finished.
 */
package com.garlerel.zjjk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garlerel.bmapmodule.BMapUtil;
import com.garlerel.bmapmodule.navi.BNaviManager;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.adapter.ViewPagerAdapter;
import com.garlerel.zjjk.bean.Job;
import com.garlerel.zjjk.bean.TruckOrder;
import com.garlerel.zjjk.util.DisplayUtil;
import com.garlerel.zjjk.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentAct_TaskDetail extends FragmentAct_Base {

	/**
	 * Page count when the job is double; updataJob uses it to tell whether a second page exists.
	 */
	private final int PAGE_SIZE=2;
	private Button leftBtn,rightBtn;
	private ViewPager mViewPager;
	private LinearLayout navigationLL;
	private RadioGroup pageRgp;
	private RadioButton page1Rbtn,page2Rbtn;
	private ImageView underlineIV;
	private int underlineWidth;
	private List<Fragment> fragmentList;
	private ViewPagerAdapter pageAdapter;

	private TruckOrder truckOrder;
	private Job curJob;
	
	/**
	 * Set true when the engine is already initialised or when init succeeds. A failed init leaves
	 * it false, so every route tap shows the "initialising" toast.
	 */
	private boolean naviInited=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_act_taskdetail);
		initView();
		initMonitor();
		initData();
		// Opens on the first page after initData has built the pages.
		mViewPager.setCurrentItem(0);
		initNavi();
	}

	private void initNavi() {
		if(BMapUtil.getBNaviManager().isInited(this.getApplicationContext())){
			naviInited=true;
		}else{
			BMapUtil.getBNaviManager().initNaviEngine(this, new BNaviManager.CallbackManager.BNaviInitCallback() {
				@Override
				public void onSuccess() {
					naviInited=true;
				}

				@Override
				public void onFail(String msg) {
					ToastUtil.showToast("地图导航引擎初始化失败："+msg,Toast.LENGTH_LONG);
				}
			});
		}
			
	}

	private void initView() {

		TextView titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText("任务详情");

		leftBtn = (Button) findViewById(R.id.left_btn);
		rightBtn = (Button) findViewById(R.id.right_btn);
		rightBtn.setBackgroundResource(R.drawable.sel_right_btn_map);

		navigationLL = (LinearLayout) findViewById(R.id.navigationLL);
		mViewPager = (ViewPager) findViewById(R.id.viewpage);
		pageRgp = (RadioGroup) findViewById(R.id.page_rgp);
		page1Rbtn = (RadioButton) findViewById(R.id.page_1_rbtn);
		page2Rbtn = (RadioButton) findViewById(R.id.page_2_rbtn);
		underlineIV = (ImageView) findViewById(R.id.underline_iv);

	}

	private void initData() {
		initUnderline();
		//获取Intent值
		truckOrder = (TruckOrder) getIntent().getSerializableExtra(TruckOrder.class.getSimpleName());
		curJob = (Job) getIntent().getSerializableExtra(Job.class.getSimpleName());
		if(truckOrder!=null&&curJob!=null){
			toggleRoutPlan(curJob);
			fragmentList = new ArrayList<Fragment>();
			Frag_TaskDetail taskDetailFrag = new Frag_TaskDetail();
			taskDetailFrag.setJobData(truckOrder, curJob);
			fragmentList.add(taskDetailFrag);
			if(curJob.isDouble==Job.IsDoubleTask.YES){
				Frag_TaskDetail doubleTaskDetailFrag = new Frag_TaskDetail();
				doubleTaskDetailFrag.setJobData(truckOrder, truckOrder.getRelativeJob(curJob));
				fragmentList.add(doubleTaskDetailFrag);
			}else{
				hideNavigation();
			}
			setVpOption();
		}else{
			ToastUtil.showToast("数据错误", Toast.LENGTH_LONG);
			finish();
		}
		
	}
	
	/**
	 * 
	 * 更新Job数据
	 * @param job
	 */
	public void updataJob(Job job){
		toggleRoutPlan(job);
		if(fragmentList.size()==PAGE_SIZE){
			// Picks the other page: on page 0 it updates page 1, and on page 1 it updates page 0.
			// Only the job's status is passed to that page.
			int index = mViewPager.getCurrentItem() == 0 ? 1 : 0;
			Frag_TaskDetail anotherFrag = (Frag_TaskDetail) fragmentList.get(index);
			anotherFrag.relativeJobUpdate(job.status);
		}
	}
	
	private void toggleRoutPlan(Job curJob){
		// A finished job hides the route button, and an unfinished one shows it; this is checked
		// again on every updataJob call.
		if (curJob.hasFinished()) {
			rightBtn.setVisibility(View.GONE);
		} else {
			rightBtn.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideNavigation(){
		navigationLL.setVisibility(View.GONE);
	}

	private void setVpOption() {

		pageAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragmentList);
		mViewPager.setAdapter(pageAdapter);

		// With a limit of 1, both pages of a double job stay alive while the user swipes.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setPageMargin(1);
		mViewPager.setPageMarginDrawable(android.R.drawable.divider_horizontal_bright);
	}

	private void initUnderline() {
		// The underline is half the display width, e.g. 540 pixels on a 1080-pixel screen,
		// matching the two tabs.
		underlineWidth = DisplayUtil.getDisplayMetrics().x / 2;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) underlineIV.getLayoutParams();
		lp.width = underlineWidth;
		underlineIV.setLayoutParams(lp);
	}

	private void initMonitor() {
		ClickListener cl = new ClickListener();
		leftBtn.setOnClickListener(cl);
		rightBtn.setOnClickListener(cl);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		pageRgp.setOnCheckedChangeListener(new RgpCheckedChangeListener());
	}

	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_btn:
				finish();
				break;

			case R.id.right_btn:
				intentToRoutePlanAct();
				break;

			default:
				break;
			}
		}
	}

	private class RgpCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The tabs drive the pager here, and onPageSelected drives the tabs back, so a swipe
			// or a tap leaves both on the same page.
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
				
				
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) underlineIV.getLayoutParams();
			// The margin follows the swipe: with width 540, position 0 and offset 0.5, it is 270;
			// at position 1 it is 540.
			lp.leftMargin = (int) (underlineWidth * position + underlineWidth * positionOffset);
			underlineIV.setLayoutParams(lp);
		}

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				page1Rbtn.setChecked(true);
				break;
			case 1:
				page2Rbtn.setChecked(true);
				break;

			}
		}

	}
	
	private void intentToRoutePlanAct() {
		if(!naviInited){
			ToastUtil.showToast("导航模块初始化中，请再试", Toast.LENGTH_LONG);
		}else{
			Intent intent = new Intent(this,Act_RoutePlan.class);
			// Sends the job read from the intent extra under the same simple-name key.
			intent.putExtra(Job.class.getSimpleName(),curJob);
			startActivity(intent);
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
