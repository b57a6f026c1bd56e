package com.garlerel.zjjk.face;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.network.RequestHttp;
import com.garlerel.zjjk.util.AnimShakeUtil;
import com.garlerel.zjjk.util.ToastUtil;


/**
 * 人脸注册：企业号、用户名、密码和一张人脸照片交给人脸识别服务
 */
public class Act_FaceRegister extends Act_FacePhoto implements View.OnClickListener {
	private EditText enterpriseIdET, nameET, pwdET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_face_register);
		initHttpCallbackHandler();
		initView();
	}

	private void initView() {
		enterpriseIdET = (EditText) findViewById(R.id.reg_et_enterpriseId);
		nameET = (EditText) findViewById(R.id.reg_et_admin);
		pwdET = (EditText) findViewById(R.id.reg_et_pwd);
		photoIV = (ImageView) findViewById(R.id.reg_iv_photo);
		((Button) findViewById(R.id.reg_btn_photo)).setOnClickListener(this);
		((Button) findViewById(R.id.reg_btn_register)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_btn_photo:
			takePhoto();
			break;
		case R.id.reg_btn_register:
			register();
			break;
		}
	}

	private void register() {
		String enterpriseId = enterpriseIdET.getText().toString().trim();
		String userName = nameET.getText().toString().trim();
		String password = pwdET.getText().toString().trim();
		if (enterpriseId.length() == 0) {
			AnimShakeUtil.shake(enterpriseIdET);
		} else if (userName.length() == 0) {
			AnimShakeUtil.shake(nameET);
		} else if (password.length() == 0) {
			AnimShakeUtil.shake(pwdET);
		} else if (photoFile == null) {
			ToastUtil.showToast("请先拍摄人脸照片", Toast.LENGTH_SHORT);
		} else {
			RequestHttp.faceRegister(defaultCallbackHandler, enterpriseId, userName, password, photoFile);
		}
	}

	@Override
	protected void onRequestStarted(int functionId) {
		showLoadingDialog("正在注册");
	}

	@Override
	protected void onFinishedSucceed(int functionId, Object resultObj) {
		showToastAndDismissLoadingDialog("注册成功，可以使用人脸登录");
		finish();
	}
}
