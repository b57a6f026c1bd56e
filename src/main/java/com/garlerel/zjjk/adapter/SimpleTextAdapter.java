/*
 * Shows an array of strings as single text rows. Once setTextColor has been called, one color is
 * applied to every row.
 */
package com.garlerel.zjjk.adapter;

import android.content.Context;
import android.widget.TextView;

import com.garlerel.zjjk.R;

public class SimpleTextAdapter extends CommonAdapter<String>{
	
	/**
	 * A separate flag is needed because textColor defaults to 0, which is itself a valid color
	 * int, so 0 cannot mean "unset".
	 */
	private boolean isSetColor;
	private int textColor;
	
	public SimpleTextAdapter(Context context, String[] data) {
		super(context, data, R.layout.adapter_simple_text);
	}
	
	public void setTextColor(int color){
		this.isSetColor = true;
		this.textColor = color;
	}

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position, String item) {
    	TextView contentTV = holder.getTextView(R.id.contentTV);
    	contentTV.setText(item);
    	
    	// Without a chosen color, the text keeps the color from adapter_simple_text.
    	if(isSetColor)
    		contentTV.setTextColor(textColor);
    }

}
