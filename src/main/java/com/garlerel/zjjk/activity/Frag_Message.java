/*
 * Shows a short message list with at most two rows: the latest message from MessageTable's system
 * query and the latest from its new-job query. The list is rebuilt from the table when the view is
 * created and whenever an event tagged UPDATE_MESSAG arrives. Tapping a row opens
 * Act_MessageDetail for that row's type. Swiping a row reveals one delete button, which marks that
 * type's unread messages read, announces it under DELETE_UPDATE_MESSAGE, deletes every stored
 * message of that type and drops the row. The event-bus registration made in onCreateView is
 * undone in onDestroyView, so each created view subscribes once.
 */
package com.garlerel.zjjk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garlerel.eventbus.EventBus;
import com.garlerel.eventbus.Subscriber;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.adapter.MessageBriefAdapter;
import com.garlerel.zjjk.bean.Message;
import com.garlerel.zjjk.db.MessageTable;
import com.garlerel.zjjk.view.SwipeMenu;
import com.garlerel.zjjk.view.SwipeMenuCreator;
import com.garlerel.zjjk.view.SwipeMenuItem;
import com.garlerel.zjjk.view.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

// 消息页面
public class Frag_Message extends Frag_Base {
	private View rootView;
	private SwipeMenuListView msgLV; // we can support slide to delete
	private MessageBriefAdapter messageBriefAdapter;
	/**
	 * Backing list shared with messageBriefAdapter; updateData clears and refills it in place, so
	 * the adapter keeps seeing the same instance.
	 */
	private List<Message> messagesList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_message, null);

		// initView must run first because initMonitor and initData both use msgLV, which it looks
		// up.
		initView();
		initMonitor();
		initData();

		EventBus.getDefault().register(this);

		return rootView;
	}

	private void initView() {
		rootView.findViewById(R.id.left_btn).setVisibility(View.GONE);
		rootView.findViewById(R.id.right_btn).setVisibility(View.GONE);
		((TextView) rootView.findViewById(R.id.title_tv)).setText("我的消息");

		msgLV = (SwipeMenuListView) rootView.findViewById(R.id.msgLV);
		View emptyView = rootView.findViewById(R.id.emptyView);
		// When both latest-message queries return null the list has no rows and emptyView is shown
		// instead.
		msgLV.setEmptyView(emptyView);
	}

	private void initData() {
		messagesList = new ArrayList<Message>();
		messageBriefAdapter = new MessageBriefAdapter(getActivity(), messagesList);
		msgLV.setAdapter(messageBriefAdapter);

		updateData();
	}

	private void initMonitor() {
		msgLV.setOnItemClickListener(new ItemClickListener());

		addFlingDelete();
	}

	// 加入侧滑删除
	private void addFlingDelete() {
		// The creator adds a single menu item, so the only index the click listener can receive is
		// 0; its width is 90 dp through dp2px, for example 180 px at density 2.0.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getActivity().getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		msgLV.setMenuCreator(creator);

		// listener item click event
		msgLV.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// position indexes messagesList directly, which matches the visible row because
				// the adapter wraps this same list.
				Message item = messagesList.get(position);
				switch (index) {
				case 0:
					// This runs before the table delete, since afterwards the per-type queries
					// would find nothing left to mark read.
					setUnreadMsgToRead(item.getType());
					
					// 删除所有这个类型的消息
					MessageTable.deleteAllMessageByType(item.getType());
					// Only the in-memory row is removed; the list is not reread from the table.
					messagesList.remove(position);
					messageBriefAdapter.notifyDataSetChanged();
					break;
				}
				return false;
			}
		});

	}

	/**
	 * Rebuilds from scratch with the system message first, then the new-job message, each added
	 * only when the table returns one, giving zero to two rows.
	 */
	private void updateData() {
		messagesList.clear();
		Message systemMsg = MessageTable.getLastSystemMessage();
		if (systemMsg != null) {
			messagesList.add(systemMsg);
		}
		Message newJobMsg = MessageTable.getLastNewJobMessage();
		if (newJobMsg != null) {
			messagesList.add(newJobMsg);
		}
		messageBriefAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		rootView = null;
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	/**
	 * The boolean payload is ignored; any post under this tag reloads both rows.
	 */
	@Subscriber(tag = "UPDATE_MESSAG")
	private void receiveUpdateData(boolean isUpdate) {
		updateData();
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 点击消息条目就去消息详情页
			int type = messagesList.get(position).getType();
			Intent intent = new Intent(getActivity(), Act_MessageDetail.class);
			// Only the row's type is passed, under the key "type", so the detail screen works from
			// the type alone.
			intent.putExtra("type", type);
			startActivity(intent);
		}
	}

	/**
	 * Scales by the current display density and truncates toward zero; 90 dp at density 1.5 gives
	 * 135 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void setUnreadMsgToRead(int type) {
		List<Message> messagesOfType = new ArrayList<Message>();
		// Type 1 selects MessageTable.getSystemMessages; every other type falls back to
		// getNewJobMessages.
		if (type == 1) {
			messagesOfType = MessageTable.getSystemMessages();
		} else {
			messagesOfType = MessageTable.getNewJobMessages();
		}
		for (int i = 0; i < messagesOfType.size(); i++) {
			Message msg = messagesOfType.get(i);
			// Only rows whose isRead is 0 are written back.
			if (msg.getIsRead() == 0) {
				// 更新未读
				MessageTable.updateMessageIsRead(msg);
			}
		}
		// Posted even when nothing was unread, so DELETE_UPDATE_MESSAGE subscribers hear about
		// every swipe delete.
		notifyUpdateUnreadCount();
	}

	private void notifyUpdateUnreadCount() {
		// 已有更新
		EventBus.getDefault().post(true, "DELETE_UPDATE_MESSAGE");
	}
}
