/*
 * Image-based switch that starts unchecked, showing the closed drawable. Its state changes only
 * through setChecked or toggle, and each change swaps between the open and closed drawables.
 */
package com.garlerel.zjjk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import com.garlerel.zjjk.R;

/**
 * 开关按钮。点击时自己不切换状态，由点击监听者调用toggle()，一次点击只切换一次。
 */
public class MyCheckBox extends ImageView implements Checkable {

	private boolean mChecked;

	public MyCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setImageResource(R.drawable.zjjk_switch_close);
	}

	@Override
	public void setChecked(boolean checked) {
		mChecked = checked;
		setImageResource(checked ? R.drawable.zjjk_switch_open : R.drawable.zjjk_switch_close);
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

}
