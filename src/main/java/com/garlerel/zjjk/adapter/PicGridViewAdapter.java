/*
 * Shows picked image files in a grid, decoding each through ImageCompressUtil with a sample size
 * of 4. A null placed in the last slot is drawn as an add icon.
 */
package com.garlerel.zjjk.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.util.ImageCompressUtil;

import java.io.File;
import java.util.List;

public class PicGridViewAdapter extends CommonAdapter<File>{

	public PicGridViewAdapter(Context context, List<File> data) {
		super(context, data, R.layout.adapter_pic);
	}

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position, File item) {
    	ImageView iv = holder.getImageView(R.id.picIV);
    	
        // Only a null in the final position gets the add icon; every other item is decoded from
        // its absolute path.
        if (item == null && position == data.size() - 1) {
            iv.setImageResource(R.drawable.qstd_add_oil_icon_click);
        } else {
        	iv.setImageBitmap(ImageCompressUtil.getCompressBitmapBySampleSize(item.getAbsolutePath(), 4));
        }
    }

}
