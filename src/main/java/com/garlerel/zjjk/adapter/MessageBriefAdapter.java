/*
 * Binds one summary row per message category. The row's icon and unread count are chosen by the
 * message's type, and the unread badge is capped at "99+". The row's title, body and a time string
 * from DateUtil.getToCompareDate are filled from the message. CommonAdapter supplies the recycled
 * holder and calls onBindViewHolder for each position.
 */
package com.garlerel.zjjk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.bean.Message;
import com.garlerel.zjjk.db.MessageTable;
import com.garlerel.zjjk.util.DateUtil;

import java.util.List;

public class MessageBriefAdapter extends CommonAdapter<Message>{

	public MessageBriefAdapter(Context context, List<Message> data) {
		super(context, data, R.layout.adapter_msg_brief);
	}

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position, Message item) {
    	ImageView typeIconIV = holder.getImageView(R.id.typeIconIV);
    	TextView typeNameTV = holder.getTextView(R.id.typeNameTV);
    	TextView contentTV = holder.getTextView(R.id.contentTV);
    	TextView timeTV = holder.getTextView(R.id.timeTV);
    	TextView unreadCountTV = holder.getTextView(R.id.unreadCountTV);
    	
    	int unreadCount = 0;
    	// Types 1 and 2 each ask MessageTable for their own unread total on every bind. Any other
    	// type sets no icon and keeps the count at 0, so the badge is hidden.
    	switch (item.getType()) {
		case 1:
			typeIconIV.setBackgroundResource(R.drawable.icon_msg_gonggao);
			unreadCount = MessageTable.getUnreadSystemMessageCount();
			break;
		case 2:
			typeIconIV.setBackgroundResource(R.drawable.icon_msg_job);
			unreadCount = MessageTable.getUnreadNewJobMessageCount();
			break;
		default:
			break;
		}
    	
    	// Worked example: 150 unread shows "99+" and 7 shows "7". Zero uses INVISIBLE rather than
    	// GONE, so the badge still keeps its space in the row.
    	if (unreadCount > 0) {
    		unreadCountTV.setVisibility(View.VISIBLE);
    		if (unreadCount > 99) {
    			unreadCountTV.setText("99+");
    		} else {
    			unreadCountTV.setText(unreadCount + "");
    		}
    	} else {
    		unreadCountTV.setVisibility(View.INVISIBLE);
    	}
    	
    	typeNameTV.setText(item.getMessageTitle());
    	contentTV.setText(item.getMessageBody());
    	timeTV.setText(DateUtil.getToCompareDate(item.getMessageTime()));
    }

}
