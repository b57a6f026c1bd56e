package com.garlerel.zjjk.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garlerel.zjjk.R;

/**
 * 常用对话框。返回的对话框尚未显示，由调用者设置内容后show()。
 */
public class CustomDialogUtil {

	private static Dialog createDialog(Context context, int layoutId) {
		Dialog dialog = new Dialog(context, R.style.custom_dialog_dim_enabled);
		View contentView = LayoutInflater.from(context).inflate(layoutId, null);
		// 宽度为屏幕的12/13
		dialog.setContentView(contentView, new ViewGroup.LayoutParams(DisplayUtil.getDisplayMetrics().x * 12 / 13,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return dialog;
	}

	private static View.OnClickListener dismissListener(final Dialog dialog) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
	}

	/**
	 * 标题和一个列表(R.id.simpleTextLV)
	 */
	public static Dialog getSimpleTextLVDialog(Context context, String title) {
		Dialog dialog = createDialog(context, R.layout.dialog_lv_simple_text);
		((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
		return dialog;
	}

	/**
	 * 标题、输入框(R.id.dialog_input_et)、确定(R.id.ok)和取消(R.id.cancel，关闭对话框)
	 */
	public static Dialog getInputTwoBtnDialog(Context context, String title, String hint) {
		Dialog dialog = createDialog(context, R.layout.dialog_input_two_btn);
		((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
		((EditText) dialog.findViewById(R.id.dialog_input_et)).setHint(hint);
		dialog.findViewById(R.id.cancel).setOnClickListener(dismissListener(dialog));
		return dialog;
	}

	/**
	 * 标题、内容、确定(R.id.ok)和取消(R.id.cancel，关闭对话框)
	 */
	public static Dialog getTwoBtnDialog(Context context, String title, String msg) {
		Dialog dialog = createDialog(context, R.layout.dialog_ok_cancel);
		((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
		((TextView) dialog.findViewById(R.id.dialog_message)).setText(msg);
		dialog.findViewById(R.id.cancel).setOnClickListener(dismissListener(dialog));
		return dialog;
	}

	/**
	 * 录音对话框：标题、计时器(R.id.chronometer)、播放区(R.id.playLl)、提示(R.id.tipTv)、确定和取消。
	 * 按钮的事件由调用者设置。
	 */
	public static Dialog getTwoBtnTimeDialog(Context context) {
		Dialog dialog = createDialog(context, R.layout.dialog_time_two_button);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
