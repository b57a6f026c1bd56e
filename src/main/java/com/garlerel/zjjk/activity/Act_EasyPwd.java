/*
 * Handles four-digit entry of the app-entry password. When no password is stored, it runs setup:
 * the first entry is kept, the boxes clear, and a matching second entry is stored as an MD5 hash.
 * When a password is stored, the entry is hashed and compared with it. `digitCount` is shared by
 * the digit buttons, `setPwd` and `cleanPwdKey`, and each digit press increments it before
 * `setPwd` reads it as the slot to fill. The `KG_State` extra selects the outcome: false opens
 * `Act_MeetCar`, while true only finishes, and after a correct check it also clears the stored
 * password.
 */
package com.garlerel.zjjk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.util.Logger;
import com.garlerel.zjjk.util.MD5Encoder;
import com.garlerel.zjjk.util.SPUserUtil;
import com.garlerel.zjjk.util.ToastUtil;

/**
 * 软件简易密码
 */
public class Act_EasyPwd extends Act_Base{
	private Button btn1;
	private Button btn2;
	private Button btn3;
	private Button btn4;
	private Button btn5;
	private Button btn6;
	private Button btn7;
	private Button btn8;
	private Button btn9;
	private Button btn0;
	private Button btnClose;
	private ImageButton btnClean;
	
	private TextView tvPwd1;
	private TextView tvPwd2;
	private TextView tvPwd3;
	private TextView tvPwd4;
	private TextView tvMessage1;
	
	/**
	 * Counts above 4 match no case in `setPwd`, so extra presses are ignored until a reset.
	 */
	private int digitCount = 0;//密码输入次数计数
	/**
	 * In setup, holds the first entry as plain digits; in check mode, holds the digits just typed.
	 */
	private String strPwd1 = "";
	/**
	 * In setup, holds the second entry; in check mode, holds the hash of the typed digits.
	 */
	private String strPwd2 = "";
	/**
	 * Holds the stored hash. An empty string means no password is set, which selects setup mode.
	 */
	private String strPwd;//保存的原密码
	
	private boolean kg_State;//开关是否打开
	private TextView titleTV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_easypwd);

		Intent intent = getIntent();
		// Defaults to false when the extra is absent, which leads to `Act_MeetCar` after success.
		kg_State = intent.getBooleanExtra("KG_State", false);
		//密码显示框
		tvPwd1 = (TextView) findViewById(R.id.tvPwd1);
		tvPwd2 = (TextView) findViewById(R.id.tvPwd2);
		tvPwd3 = (TextView) findViewById(R.id.tvPwd3);
		tvPwd4 = (TextView) findViewById(R.id.tvPwd4);
		
		tvMessage1 = (TextView) findViewById(R.id.tvMessage1);
		
		Button leftBtn = (Button) findViewById(R.id.left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		
		strPwd = SPUserUtil.getEasyPwdPreferences(); // 获取配置的简单密码
		titleTV = (TextView) findViewById(R.id.title_tv);
		// An empty stored value shows the setup prompts; otherwise both prompt views are hidden.
		if("".equals(strPwd)){
			tvMessage1 = (TextView) findViewById(R.id.tvMessage1);
			tvMessage1.setText("请输入新密码");
			titleTV.setText("设置应用入口密码");
		}else{
			titleTV.setText("输入应用入口密码");
			((TextView) findViewById(R.id.tvMessage)).setVisibility(View.INVISIBLE);
			tvMessage1.setVisibility(View.GONE);
		}
			
		btn1 = (Button) findViewById(R.id.btnOne);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Incrementing first makes `setPwd` see this digit's position, from 1 to 4.
				digitCount += 1;
				setPwd(1);
			}
		});
		
		btn2 = (Button) findViewById(R.id.btnTwo);
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				digitCount += 1;
				setPwd(2);
			}
		});
		
		btn3 = (Button) findViewById(R.id.btnThree);
		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				digitCount += 1;
				setPwd(3);
			}
		});
		
		btn4 = (Button) findViewById(R.id.btnFour);
		btn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				digitCount += 1;
				setPwd(4);
			}
		});
		
		btn5 = (Button) findViewById(R.id.btnFive);
		btn5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				digitCount += 1;
				setPwd(5);
			}
		});
		
		btn6 = (Button) findViewById(R.id.btnSix);
		btn6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				digitCount += 1;
				setPwd(6);
			}
		});
		
		btn7 = (Button) findViewById(R.id.btnSeven);
		btn7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				digitCount += 1;
				setPwd(7);
			}
		});
		
		btn8 = (Button) findViewById(R.id.btnEight);
		btn8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				digitCount += 1;
				setPwd(8);
			}
		});
		
		btn9 = (Button) findViewById(R.id.btnNine);
		btn9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				digitCount += 1;
				setPwd(9);
			}
		});
		
		btn0 = (Button) findViewById(R.id.btnZero);
		btn0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				digitCount += 1;
				setPwd(0);
			}
		});
		
		btnClose = (Button) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnClean = (ImageButton) findViewById(R.id.btnClean);
		btnClean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cleanPwdKey();
			}
		});
	}
	
	private void setPwd(int num){
		// The count chooses the box; for example, the second press gives count 2, which fills
		// `tvPwd2`.
		switch (digitCount) {
		case 1:
			tvPwd1.setText(String.valueOf(num));
			break;
		case 2:
			tvPwd2.setText(String.valueOf(num));
			break;
		case 3:
			tvPwd3.setText(String.valueOf(num));
			break;
		case 4:
			tvPwd4.setText(String.valueOf(num));
			// An empty stored value means setup mode; anything else means check mode.
			if("".equals(strPwd)){
				// An empty `strPwd1` means this is the first of the two setup entries.
				if("".equals(strPwd1)){
					// Boxes are joined in order; pressing 1, 2, 3, 4 gives "1234".
					strPwd1 = tvPwd1.getText().toString() + tvPwd2.getText().toString() + tvPwd3.getText().toString() + tvPwd4.getText().toString();
					// Clearing resets the count, so the confirmation entry starts again at
					// `tvPwd1`.
					cleanPwd();
					tvMessage1.setText("请重新输入新密码");
				}else{
					strPwd2 = tvPwd1.getText().toString() + tvPwd2.getText().toString() + tvPwd3.getText().toString() + tvPwd4.getText().toString();
					if(!strPwd1.equals(strPwd2)){
						Toast.makeText(getApplicationContext(), "两次输入的密码不同，请重新输入！", Toast.LENGTH_SHORT).show();
						// A mismatch discards both entries, so setup restarts from the first
						// entry.
						strPwd1 = "";
						strPwd2 = "";
						tvMessage1.setText("请输入新密码");
						cleanPwd();
					}else{
						if(!kg_State){
							// Only the MD5 hash is stored, and `strPwd` is updated to match it.
							strPwd = MD5Encoder.encode(strPwd1);
							SPUserUtil.setEasyPwdPreferences(strPwd);
							startActivity(new Intent(Act_EasyPwd.this,Act_MeetCar.class));
							finish();
						}else{
							strPwd = MD5Encoder.encode(strPwd1);
							SPUserUtil.setEasyPwdPreferences(strPwd);
							finish();
						}
					}
				}
			}else{
				strPwd1 = tvPwd1.getText().toString() + tvPwd2.getText().toString() + tvPwd3.getText().toString() + tvPwd4.getText().toString();
				strPwd2 = MD5Encoder.encode(strPwd1);
				// Both sides are MD5 hashes, so a correct entry matches the stored value exactly.
				if(!strPwd.equals(strPwd2)){
					ToastUtil.showToast("密码不正确", Toast.LENGTH_SHORT);
					// A wrong entry only clears the boxes; this code sets no limit on retries.
					cleanPwd();
					break;
				}else{
					if(!kg_State){
						Intent intent = new Intent(Act_EasyPwd.this,Act_MeetCar.class);
						startActivity(intent);
						finish();
					}else{
						// Storing an empty value turns the password off, so the next visit opens
						// in setup mode.
						SPUserUtil.setEasyPwdPreferences("");
						finish();
						break;
					}
				}
			}
			// Reached after every fourth setup digit and after a correct entry with `kg_State`
			// false. The wrong-password and password-clearing branches break before it.
			Logger.i("pwdtag", "password input completed");
			break;
		}
	}

	/**
	 * 密码重置
	 */
	private void cleanPwd(){
		tvPwd1.setText("");
		tvPwd2.setText("");
		tvPwd3.setText("");
		tvPwd4.setText("");
		// Resetting to 0 makes the next press fill `tvPwd1`.
		digitCount = 0;
	}
	
	/**
	 * 单键退格删除
	 */
	private void cleanPwdKey(){
		// At count 0 backspace does nothing. Otherwise the box at the current count is cleared;
		// for example, count 3 clears `tvPwd3`, and the next digit refills it. Backspace cannot
		// undo a completed first setup entry.
		if(digitCount > 0){
			switch (digitCount) {
			case 1:
				tvPwd1.setText("");
				break;
			case 2:
				tvPwd2.setText("");
				break;
			case 3:
				tvPwd3.setText("");
				break;
			case 4:
				tvPwd4.setText("");
				break;
			}
			digitCount -= 1;
		}
	}
}
