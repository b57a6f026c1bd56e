/*
 * Lists the stored messages of one category, chosen by the int "type" extra, where 1 and 2 are the
 * handled values, and marks them as read. The list is read from MessageTable again when a new
 * intent brings a different type, when a "message_notifier" broadcast arrives, and when an
 * EventBus event tagged "UPDATE_MESSAGE_DETAIL" names the current type. Each onResume marks the
 * unread items in the current list as read and posts "UPDATE_MESSAG" so subscribers can refresh
 * unread counts.
 */
package com.garlerel.zjjk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlerel.eventbus.EventBus;
import com.garlerel.eventbus.Subscriber;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.adapter.MessageDetailAdapter;
import com.garlerel.zjjk.bean.Message;
import com.garlerel.zjjk.db.MessageTable;
import com.garlerel.zjjk.util.NotificationUtil;
import com.garlerel.zjjk.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告详情
 */
public class Act_MessageDetail extends Act_Base {
	private Button leftBtn;
	private TextView titleTV;
	private ListView msgLV;
	private MessageDetailAdapter messageDetailAdapter;

	private int type = 0;// 当前消息类别
	private List<Message> messagesList;
	private View emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_message_detail);
		initView();
		initMonitor();
		initData();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		int newType = intent.getIntExtra("type", 0);
		// A missing or non-positive type closes the screen. A type equal to the one already shown
		// skips the reload.
		if (newType <= 0) {
			ToastUtil.showToast("程序异常，请与相关人员联系", Toast.LENGTH_LONG);
			finish();
		} else {
			if (type != newType) {
				type = newType;
				setTitleTV();
				updateData();// 刷新数据
			}
			super.onNewIntent(intent);
		}
	}

	@Override
	protected void onResume() {
		NotificationUtil.clearMessageNoti();
		setUnreadMsgToRead();// 把未读的全部设置为已读
		super.onResume();
	}

	private void setUnreadMsgToRead() {
		Message item;
		// Works on the list loaded by the last updateData, so only messages of the current type
		// are marked.
		for (int i = 0; i < messagesList.size(); i++) {
			item = messagesList.get(i);
			if (item.getIsRead() == 0) {
				MessageTable.updateMessageIsRead(item);
			}
		}
		notifyUpdateUnreadCount();
	}

	/**
	 * 通知刷新未读数量
	 */
	private void notifyUpdateUnreadCount() {
		// Subscribers must use this exact tag string to receive the event.
		EventBus.getDefault().post(true, "UPDATE_MESSAG");
	}

	/**
	 * 获取页面控件
	 */
	private void initView() {
		leftBtn = (Button) findViewById(R.id.left_btn);
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		titleTV = (TextView) findViewById(R.id.title_tv);
		msgLV = (ListView) findViewById(R.id.msgLV);

		emptyView = findViewById(R.id.emptyView);
		// The ListView shows emptyView by itself whenever the adapter has no items.
		msgLV.setEmptyView(emptyView);

	}

	/**
	 * 初始化信息
	 */
	private void initData() {
		type = getIntent().getIntExtra("type", 0);
		if (type <= 0) {
			ToastUtil.showToast("程序异常，请与相关人员联系", Toast.LENGTH_LONG);
			finish();
		} else {
			setTitleTV();
			messagesList = new ArrayList<Message>();
			messageDetailAdapter = new MessageDetailAdapter(this, messagesList);
			msgLV.setAdapter(messageDetailAdapter);
			updateData();// 刷新数据
		}
	}

	private void setTitleTV() {
		String title = "";
		// Any type other than 1 or 2 leaves the title blank, and updateData then loads nothing.
		switch (type) {
			case 1:
				title = "公告消息";
				break;
			case 2:
				title = "任务通知";
				break;
		}
		titleTV.setText(title);
	}

	/**
	 * 初始化监听
	 */
	private void initMonitor() {
		ClickListener clickListener = new ClickListener();
		leftBtn.setOnClickListener(clickListener);
		// Any broadcast with this action reloads the current type, whatever extras it carries.
		IntentFilter intentFilter = new IntentFilter("message_notifier");
		registerReceiver(receiver, intentFilter);
	}

	/**
	 * 更新信息
	 */
	private void updateData() {
		messagesList.clear();
		switch (type) {
			case 1:
				messagesList.addAll(MessageTable.getSystemMessages());
				break;
			case 2:
				messagesList.addAll(MessageTable.getNewJobMessages());
				break;
		}
		messageDetailAdapter.notifyDataSetChanged();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateData();
		}
	};

	/**
	 * 点击事件监听
	 */
	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.left_btn:
					finish();
					break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		// The receiver is registered in initMonitor before initData checks the type, so it is
		// registered even when that check fails, and this call undoes it.
		unregisterReceiver(receiver);
	}

	/**
	 * 通知更新
	 * 
	 * @param updateType
	 *            类型
	 */
	@Subscriber(tag = "UPDATE_MESSAGE_DETAIL")
	private void receiveUpdateData(int updateType) {
		// Events for other types are ignored, so a screen showing type 1 does not reload for type
		// 2.
		if (type == updateType) {
			updateData();
		}
	}
}
