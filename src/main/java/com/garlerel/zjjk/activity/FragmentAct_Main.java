/*
 * Main page with three tabs in a RadioGroup. Checking a tab shows its fragment and hides all
 * others in one transaction, creating the fragment under its tag the first time. The unread badge
 * is read from the message table at start. It is read again whenever an event-bus event for
 * deleted or updated messages arrives. A second back press within 2 seconds closes the page.
 */
package com.garlerel.zjjk.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.garlerel.bmapmodule.BMapUtil;
import com.garlerel.eventbus.Subscriber;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.db.MessageTable;
import com.garlerel.zjjk.util.ToastUtil;

/**
 * 主页面：首页、消息、账户三个标签
 */
public class FragmentAct_Main extends FragmentAct_Base {
	private RadioGroup tabRG;
	private TextView unreadCountTV;// 未读消息数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_act_main);
		initView();
		// The listener must be set before check, or the initial home selection would show no page.
		initMonitor();
		tabRG.check(R.id.homeRbtn);
		updateUnreadCount();
		locate();
	}

	/**
	 * 定位一次：天气、油价、周边搜索用到的城市和经纬度由定位写入Declare
	 */
	private void locate() {
		BMapUtil.locateWithGeoResult(BMapUtil.createBLocationManager(getApplicationContext()), new BMapUtil.CallbackManager.LocateWithGeoCallback() {
			@Override
			public void onSuccess(BDLocation location, ReverseGeoCodeResult result) {
			}

			@Override
			public void onError(int errorCode, BDLocation location) {
			}
		});
	}

	private void initView() {
		tabRG = (RadioGroup) findViewById(R.id.tab_rg);
		unreadCountTV = (TextView) findViewById(R.id.homeUnreadCountTV);
	}

	private void initMonitor() {
		tabRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.homeRbtn:
					showFragment("home");
					break;
				case R.id.msgRbtn:
					showFragment("message");
					break;
				case R.id.meRbtn:
					showFragment("account");
					break;
				}
			}
		});
	}

	/**
	 * 切换标签：已添加的页面只隐藏/显示，页面重建后按tag找回原来的页面
	 */
	private void showFragment(String tag) {
		FragmentManager fm = getSupportFragmentManager();
		// After recreation the fragment manager holds the restored fragments, so the tag lookup
		// reuses them instead of adding duplicates.
		Fragment target = fm.findFragmentByTag(tag);
		FragmentTransaction ft = fm.beginTransaction();
		// Every fragment except the target is hidden, including restored ones from other tabs.
		for (Fragment f : fm.getFragments()) {
			if (f != target) {
				ft.hide(f);
			}
		}
		if (target == null) {
			if ("home".equals(tag)) {
				target = new Frag_Home();
			} else if ("message".equals(tag)) {
				target = new Frag_Message();
			} else {
				target = new Frag_Account();
			}
			ft.add(R.id.fragment_container_fl, target, tag);
		} else {
			ft.show(target);
		}
		// 立即执行：RadioGroup.check会连续回调两次
		ft.commitNowAllowingStateLoss();
	}

	/**
	 * 刷新未读消息数，没有未读消息时隐藏
	 */
	private void updateUnreadCount() {
		int count = MessageTable.getAllUnreadMessageCount();
		// Zero or a negative count hides the badge.
		if (count > 0) {
			unreadCountTV.setText(String.valueOf(count));
			unreadCountTV.setVisibility(View.VISIBLE);
		} else {
			unreadCountTV.setVisibility(View.GONE);
		}
	}

	/** 消息列表删除了消息 */
	@Subscriber(tag = "DELETE_UPDATE_MESSAGE")
	private void receiveDeleteMessage(boolean isUpdate) {
		// The boolean payload is ignored, and the count is always read again from the table.
		updateUnreadCount();
	}

	/** 收到新消息或消息已读 */
	@Subscriber(tag = "UPDATE_MESSAG")
	private void receiveUpdateMessage(boolean isUpdate) {
		updateUnreadCount();
	}

	private long mExitTime;

	@Override
	public void onBackPressed() {
		// 2秒之内按back键就退出
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			ToastUtil.showToast("再按一次退出程序", Toast.LENGTH_SHORT);
			mExitTime = System.currentTimeMillis();
		} else {
			// Cancels the hint toast so it does not linger after the page closes.
			ToastUtil.cancelToast();
			finish();
		}
	}
}
