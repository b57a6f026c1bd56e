/*
 * A confirm dialog with a title, a content text and two buttons, styled by QuerenDialog. The
 * constructor inflates dialog_queren and sizes it, and the setters fill in the texts. Setting a
 * button's text also makes that button visible. setButtonFuntion wires both buttons to one
 * QuerenInterface; the handlers only call it, so closing the dialog is left to the caller.
 */
package com.garlerel.zjjk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.util.DisplayUtil;

public class QueRenDialog extends Dialog {

	// 显示标题
	private TextView titletext;
	// 显示内容
	private TextView filetext;
	// 按钮1
	private Button button1;
	// 按钮2
	private Button button2;

	public QueRenDialog(Context context) {
		
		super(context, R.style.QuerenDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_queren, null);
		// The width is 12/13 of DisplayUtil's x value in integer math: an x of 1080 gives 12960 /
		// 13 = 996.
		ViewGroup.LayoutParams params = new  ViewGroup.LayoutParams(
				DisplayUtil.getDisplayMetrics().x*12/13, ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(view,params);

		titletext = (TextView) view.findViewById(R.id.titletext);
		filetext = (TextView) view.findViewById(R.id.filetext);
		button1 = (Button) view.findViewById(R.id.dialog_btn1);
		button2 = (Button) view.findViewById(R.id.dialog_btn2);
	}

	public void setTitleText(String text) {
		titletext.setText(text);
	}

	public void setContentText(String text) {
		filetext.setText(text);
	}

	public void setButton1Text(String text) {
		button1.setText(text);
		button1.setVisibility(View.VISIBLE);
	}

	public void setButton2Text(String text) {
		button2.setText(text);
		button2.setVisibility(View.VISIBLE);
	}

	/**
	 * Both buttons share one listener object, and each calls its own method on it.
	 */
	public void setButtonFuntion(final QuerenInterface listener) {
		button1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.button1function();
			}
		});
		
		button2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.button2function();
			}
		});
	}

	public interface QuerenInterface {
		public void button1function();
		public void button2function();
	}

}
