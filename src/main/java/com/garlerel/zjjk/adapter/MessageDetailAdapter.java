/*
 * Binds each message of a full message list: a type icon, the body, and the time formatted with
 * DateUtil.PATTERN_2. Unlike the brief list, it shows no title or unread badge.
 */
package com.garlerel.zjjk.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.bean.Message;
import com.garlerel.zjjk.util.DateUtil;

import java.util.List;

public class MessageDetailAdapter extends CommonAdapter<Message>{

	public MessageDetailAdapter(Context context, List<Message> data) {
		super(context, data, R.layout.adapter_msg_detail);
	}

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position, Message item) {
    	ImageView typeIconIV = holder.getImageView(R.id.typeIconIV);
    	TextView contentTV = holder.getTextView(R.id.contentTV);
    	TextView timeTV = holder.getTextView(R.id.timeTV);
    	
    	// Only types 1 and 2 set an icon; any other type leaves the image's background untouched.
    	switch (item.getType()) {
		case 1:
			typeIconIV.setBackgroundResource(R.drawable.icon_msg_gonggao);
			break;
		case 2:
			typeIconIV.setBackgroundResource(R.drawable.icon_msg_job);
			break;
		default:
			break;
		}
    	
    	contentTV.setText(item.getMessageBody());
    	timeTV.setText(DateUtil.convertLongTime2Str(item.getMessageTime(), DateUtil.PATTERN_2));
    }

}
