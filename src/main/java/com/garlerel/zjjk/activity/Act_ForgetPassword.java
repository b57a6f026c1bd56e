/*
 * Shows a fixed support phone number and opens the dialer with it when its row is tapped. The back
 * button closes the screen.
 */
package com.garlerel.zjjk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.util.ToastUtil;

/**
 * 忘记密码
 */
public class Act_ForgetPassword  extends Act_Base implements View.OnClickListener {

	private LinearLayout telBtn;
	private TextView titleTV;
	private TextView telNum;
	private Button leftBtn;
	private Button rightBtn;
	/**
	 * Shown in `telNum` and used for dialing; it is trimmed before each dial.
	 */
	private String telephone = "4000000000";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_forget);
		
		initView();
	}

	private void initView() {
		telBtn = (LinearLayout) findViewById(R.id.telBtn);
		// The activity is the listener for both buttons, and `onClick` dispatches by view id.
		telBtn.setOnClickListener(this);
		telNum = (TextView) findViewById(R.id.telNum);
		telNum.setText(telephone);
		leftBtn = (Button) findViewById(R.id.left_btn);
		leftBtn.setOnClickListener(this);
		rightBtn = (Button) findViewById(R.id.right_btn);
		rightBtn.setVisibility(View.GONE);
		titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText("忘记密码");;
	}
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.left_btn:
			finish();
			break;
		case R.id.telBtn:
			telephone = telephone.trim();
			// If the number is empty after trimming, dialing is skipped with no message.
			if (telephone != null && !telephone.isEmpty()){
				try {
					// The dialer opens with the number filled in and places no call. If no app
					// handles the intent, the toast is shown.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephone));
					startActivity(intent);
				} catch (Exception e) {
					ToastUtil.showToast("未找到拨号应用！", Toast.LENGTH_SHORT);
				}
			}
			break;
		}
	}
	

}
