package com.garlerel.zjjk.push;

import android.content.Intent;

import com.garlerel.eventbus.EventBus;
import com.garlerel.pushwork.client.TeamworkAndroidAPI;
import com.garlerel.pushwork.client.handler.ActionHandler;
import com.garlerel.pushwork.client.packet.ReplyMessageStatusPacket;
import com.garlerel.zjjk.Declare;
import com.garlerel.zjjk.activity.Act_MessageDetail;
import com.garlerel.zjjk.bean.Message;
import com.garlerel.zjjk.db.MessageTable;
import com.garlerel.zjjk.util.NotificationUtil;

import org.json.JSONObject;

/**
 * 推送消息（type 1：公告消息，2：任务通知）：保存、通知栏提示、刷新消息页面，然后回复服务器已收到
 */
public class PushMessageHandler extends ActionHandler {

	@Override
	public void callback() {
		handleMessage(jo);
		// 回复服务器：已收到
		new TeamworkAndroidAPI(Declare.context).replyMessageStatus(
				new ReplyMessageStatusPacket(jo.optLong("packetID"), 1), null);
	}

	/**
	 * 保存并提示一条消息，推送通道和友盟推送共用
	 * 
	 * @param jo {"type":1,"title":"","content":"","sendTime":毫秒}
	 */
	public static void handleMessage(JSONObject jo) {
		// 未读
		Message message = new Message(0, jo.optString("title"), jo.optString("content"),
				jo.optLong("sendTime", System.currentTimeMillis()), jo.optInt("type"), 0);
		MessageTable.addMessage(message);

		// 点击通知打开该类消息的列表（Act_MessageDetail）
		Intent intent = new Intent(Declare.context, Act_MessageDetail.class);
		intent.putExtra("type", message.getType());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		NotificationUtil.showMessageNoti(message.getMessageTitle(), message.getMessageBody(), intent);
		// 通知打开的消息页面刷新
		Declare.context.sendBroadcast(new Intent("message_notifier"));
		EventBus.getDefault().post(true, "UPDATE_MESSAG");
		EventBus.getDefault().post(message.getType(), "UPDATE_MESSAGE_DETAIL");
	}
}
