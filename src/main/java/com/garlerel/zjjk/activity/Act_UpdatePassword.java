/*
 * Lets a signed-in user change the account password using three fields: old, new and confirmation.
 * Focus changes give early feedback: when the old-password field loses focus, its entry is
 * compared with the locally stored password. A tap on the update button runs isInput, which
 * validates the fields and caches their trimmed values. If that passes, submit sends both
 * passwords, encrypted, through RequestHttp with the base class's callback handler. The base
 * class's request callbacks then disable and re-enable the button, and on success the new password
 * is stored locally and the screen closes.
 */
package com.garlerel.zjjk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.network.RequestHttp;
import com.garlerel.zjjk.util.AnimShakeUtil;
import com.garlerel.zjjk.util.IDEAEncrytion;
import com.garlerel.zjjk.util.SPUserUtil;
import com.garlerel.zjjk.util.ToastUtil;

public class Act_UpdatePassword extends Act_Base implements View.OnClickListener, View.OnFocusChangeListener {
	private EditText oldPassword;
	private EditText newPassword;
	private EditText surePassword;
	private Button updateBtn;
	
	/**
	 * Trimmed inputs cached by isInput and the focus handlers; submit and onFinishedSucceed read
	 * them later, so they must hold the values that passed validation.
	 */
	private String inputOldPwd;
	private String inputNewPwd;
	private String inputSurePwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_updatepassword);
		// Must run before any request, so that defaultCallbackHandler exists when submit passes it
		// to RequestHttp.
		initHttpCallbackHandler();
		initView();
	}
	
	private void initView() {
		((TextView)findViewById(R.id.title_tv)).setText("修改密码");
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		oldPassword=(EditText) findViewById(R.id.oldPassword);
		newPassword=(EditText) findViewById(R.id.newPassword);
		surePassword=(EditText) findViewById(R.id.surePassword);
		oldPassword.setOnFocusChangeListener(this);
		surePassword.setOnFocusChangeListener(this);
		
		updateBtn = (Button) findViewById(R.id.updateBtn);
		updateBtn.setOnClickListener(this);
		findViewById(R.id.left_btn).setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.updateBtn:
			if(isInput()) {
				submit();
				
			}
			break;
			
		case R.id.left_btn:
			finish();
			break;

		default:
			break;
		}
		
	}

	private String getInputOldPwd() {
		return oldPassword.getText().toString().trim();
	}
	
	private String getInputNewPwd() {
		return newPassword.getText().toString().trim();
	}
	
	private String getInputSurePwd() {
		return surePassword.getText().toString().trim();
	}
	
	/**
	 * Checks the fields in the order old, new, confirmation and stops at the first failure,
	 * shaking only that field. It returns true only when all three are non-empty and the
	 * confirmation equals the new password. A mismatch also clears the confirmation field.
	 * Example: old "a", new "b1" and confirmation "b2" shakes and clears the confirmation and
	 * returns false.
	 */
	private boolean isInput() {
		boolean isInput = false;
		inputOldPwd = getInputOldPwd();
		if(inputOldPwd.isEmpty()) {
			AnimShakeUtil.shake(oldPassword);
		} else {
			inputNewPwd = getInputNewPwd();
			if(inputNewPwd.isEmpty()) {
				AnimShakeUtil.shake(newPassword);
			} else {
				inputSurePwd = getInputSurePwd();
				if(inputSurePwd.isEmpty()) {
					AnimShakeUtil.shake(surePassword);
				} else {
					if(!inputSurePwd.equals(inputNewPwd)) {
						AnimShakeUtil.shake(surePassword);
						surePassword.setText("");
						ToastUtil.showToast("确认密码与新密码不一致", Toast.LENGTH_SHORT);
					} else {
						isInput = true;
					}
				}
			}
			
		}
		return isInput;
	}
	
	/**
	 * Only reached after isInput returned true, so both cached values are non-empty; only the
	 * encrypted forms leave this method.
	 */
	private void submit() {
		String oldPwd = IDEAEncrytion.getEncString(inputOldPwd);
		String newPwd = IDEAEncrytion.getEncString(inputNewPwd);
		RequestHttp.updatePassword(defaultCallbackHandler, oldPwd, newPwd);
	}
	
	@Override
	public void onRequestStarted(int functionId) {
		super.onRequestStarted(functionId);
		// Disabled while a request is in flight so repeated taps cannot send duplicate updates;
		// showToastAndDismissLoadingDialog enables it again before the base class shows its toast.
		updateBtn.setEnabled(false);
	}
	
	@Override
	public void showToastAndDismissLoadingDialog(String toastMsg) {
		updateBtn.setEnabled(true);
		super.showToastAndDismissLoadingDialog(toastMsg);
	}
	
	@Override
	public void onFinishedSucceed(int what, Object msgObj) {
		showToastAndDismissLoadingDialog("修改成功");
		// Stores the plain new password, which checkInputOldPwdIsTrue compares against on a later
		// visit.
		SPUserUtil.setPassword(inputNewPwd);
		finish();
	}

	@Override
	public void onFocusChange(View v, boolean hasfocus) {
		switch (v.getId()) {
		case R.id.oldPassword:
			if (!hasfocus) {
				checkInputOldPwdIsTrue();
			}
			break;
		case R.id.surePassword:
			// Entering the confirmation field first flags an empty new-password field.
			if (hasfocus) {
				inputNewPwd = newPassword.getText().toString().trim();
				if(inputNewPwd.isEmpty()) {
					AnimShakeUtil.shake(newPassword);
				}
			}
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Runs when the old-password field loses focus. An empty entry only shakes the field. A
	 * non-empty entry that differs from the stored password shows a toast and clears the field, so
	 * the user must retype it.
	 */
	private void checkInputOldPwdIsTrue() {
		inputOldPwd = oldPassword.getText().toString().trim();
		if(inputOldPwd.isEmpty()) {
			AnimShakeUtil.shake(oldPassword);
		} else {
			String rightPwd = SPUserUtil.getPassword();
			if(!inputOldPwd.equals(rightPwd)) {
				ToastUtil.showToast("原密码不正确", Toast.LENGTH_SHORT);
				AnimShakeUtil.shake(oldPassword);
				oldPassword.setText("");
			}
		}
	}
}
