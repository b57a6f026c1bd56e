package com.garlerel.zjjk.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 使用指定样式和布局的对话框(如加载中对话框)
 */
public class CustomAlertDialog extends Dialog {

	/**
	 * Dialog built with the given theme resource, whose content is set to the given layout in the
	 * constructor.
	 */
	public CustomAlertDialog(Context context, int theme, int layoutId) {
		super(context, theme);
		setContentView(layoutId);
	}
}
