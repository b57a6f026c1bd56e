/*
 * Logs in by face. After the fields are checked and a photo is taken, four requests run in a
 * chain, each started from the success callback of the one before. Face verification leads to
 * fetching the user id, the id leads to fetching the password, and the password is used for the
 * login request. The id and password are saved as they arrive. A successful login saves the user
 * data, starts push, closes all activities and opens the car page.
 */
package com.garlerel.zjjk.face;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.garlerel.umeng.UmengSDK;
import com.garlerel.zjjk.Declare;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.activity.Act_MeetCar;
import com.garlerel.zjjk.network.ActionConfig.Action;
import com.garlerel.zjjk.network.RequestHttp;
import com.garlerel.zjjk.push.PushUtil;
import com.garlerel.zjjk.util.AnimShakeUtil;
import com.garlerel.zjjk.util.SPRequestUtil;
import com.garlerel.zjjk.util.SPTransitionUtil;
import com.garlerel.zjjk.util.SPUserUtil;
import com.garlerel.zjjk.util.ToastUtil;

import org.json.JSONObject;


/**
 * 人脸登录：人脸识别服务确认照片后，取用户id和密码，以faceProve=1登录
 */
public class Act_FaceLogin extends Act_FacePhoto implements View.OnClickListener {
	private EditText enterpriseIdET, nameET;
	private String enterpriseIdStr, usernameStr, pwdStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_face_login);
		// The callback handler must exist before any request is sent with it.
		initHttpCallbackHandler();
		initView();
	}

	private void initView() {
		enterpriseIdET = (EditText) findViewById(R.id.log_et_enterpriseId);
		nameET = (EditText) findViewById(R.id.log_et_admin);
		photoIV = (ImageView) findViewById(R.id.log_iv_photo);
		photoIV.setOnClickListener(this);
		((Button) findViewById(R.id.log_btn_login)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.log_iv_photo:
			takePhoto();
			break;
		case R.id.log_btn_login:
			login();
			break;
		}
	}

	private void login() {
		enterpriseIdStr = enterpriseIdET.getText().toString().trim();
		usernameStr = nameET.getText().toString().trim();
		// Checks run in order and stop at the first problem: empty enterprise id, then empty name,
		// then no photo.
		if (enterpriseIdStr.length() == 0) {
			AnimShakeUtil.shake(enterpriseIdET);
		} else if (usernameStr.length() == 0) {
			AnimShakeUtil.shake(nameET);
		} else if (photoFile == null) {
			ToastUtil.showToast("请先拍摄人脸照片", Toast.LENGTH_SHORT);
		} else {
			RequestHttp.faceVerify(defaultCallbackHandler, enterpriseIdStr, usernameStr, photoFile);
		}
	}

	@Override
	protected void onRequestStarted(int functionId) {
		showLoadingDialog("正在登录");
	}

	@Override
	protected void onFinishedSucceed(int functionId, Object resultObj) {
		try {
			if (functionId == Action.FACE_VERIFY.getId()) {
				// 人脸已确认，取用户id
				RequestHttp.getUserId(defaultCallbackHandler, usernameStr, enterpriseIdStr);
			} else if (functionId == Action.GET_USERID.getId()) {
				// resultObj is read as JSON text. A missing userId key throws and falls into the
				// catch, which reports a parse error.
				String userId = new JSONObject(String.valueOf(resultObj)).getString("userId");
				SPUserUtil.setUserId(userId);
				RequestHttp.getUserPwd(defaultCallbackHandler, userId);
			} else if (functionId == Action.GET_USERPWD.getId()) {
				pwdStr = new JSONObject(String.valueOf(resultObj)).getString("password");
				SPUserUtil.setUserPwd(pwdStr);
				// The device token may be null and is passed on as it is.
				RequestHttp.faceLogin(defaultCallbackHandler, usernameStr, pwdStr, "1", enterpriseIdStr,
						UmengSDK.getInstance().getDeviceToken(), "1");
			} else if (functionId == Action.LOGIN.getId()) {
				// Only the final login step reaches the base class handling.
				super.onFinishedSucceed(functionId, resultObj);
				loginSucceed();
			}
		} catch (Exception e) {
			e.printStackTrace();
			onFinishedParseErrored(functionId);
		}
	}

	/**
	 * 登录成功，与密码登录相同：保存登录信息，启动推送，关闭登录页面，进入接车页面
	 */
	private void loginSucceed() {
		String newUserTag = enterpriseIdStr + "_" + usernameStr;
		// When the stored tag differs from enterpriseId_username, for example E1_bob against
		// E1_alice, the cached transition and request data are cleared.
		if (!SPUserUtil.getUserTag().equals(newUserTag)) {
			SPTransitionUtil.clear();
			SPRequestUtil.clear();
		}
		SPUserUtil.setEnterpriseId(enterpriseIdStr);
		SPUserUtil.setUserName(usernameStr);
		SPUserUtil.setPassword(pwdStr);
		// The user data is written first, because the push start reads the tag and password back
		// from SPUserUtil.
		PushUtil.startPush(SPUserUtil.getUserTag(), SPUserUtil.getPassword(), 1, null);
		// All open activities are finished before the next page opens, so back does not return to
		// login.
		Declare.getInstance().finishAllActivity();
		intent2Page(this, Act_MeetCar.class);
	}
}
