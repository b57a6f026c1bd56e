/*
 * Handles login: on start it clears data left by an older app version, clears notifications, and
 * skips the form through autoLogin when the last exit was normal and a session id is stored.
 * Otherwise it fills in the last enterprise id and user name. The login button checks the three
 * fields and sends the login with the device token. A success (id 2) saves the credentials, starts
 * push and opens Act_MeetCar. Face login, face registration and forgotten password open their own
 * screens.
 */
package com.garlerel.zjjk.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.SpeechUtility;
import com.garlerel.umeng.UmengSDK;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.db.CarTable;
import com.garlerel.zjjk.db.HistoryTruckOrderTable;
import com.garlerel.zjjk.db.TruckOrderTable;
import com.garlerel.zjjk.face.Act_FaceLogin;
import com.garlerel.zjjk.face.Act_FaceRegister;
import com.garlerel.zjjk.network.RequestHttp;
import com.garlerel.zjjk.push.PushUtil;
import com.garlerel.zjjk.util.AnimShakeUtil;
import com.garlerel.zjjk.util.IDEAEncrytion;
import com.garlerel.zjjk.util.Logger;
import com.garlerel.zjjk.util.NotificationUtil;
import com.garlerel.zjjk.util.SPRequestUtil;
import com.garlerel.zjjk.util.SPTransitionUtil;
import com.garlerel.zjjk.util.SPUserUtil;
import com.garlerel.zjjk.util.ToastUtil;

/**
 * 登录页面
 */
public class Act_Login extends Act_Base implements View.OnClickListener {

	private Button loginBtn;
	private EditText enterpriseIdET, nameET,pwdET;
	private Button log_tv_face_log;
	private TextView log_tv_face_reg;
	private TextView errorTV,forgetPassword;
	/**
	 * Filled by checkInputContentIsValid and read again in loginSucceed, so they hold the values
	 * of the last submitted login.
	 */
	private String enterpriseIdStr, usernameStr, pwdStr,deviceToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置当前的布局
		setContentView(R.layout.act_login);
		// 初始化讯飞语音识别功能
		String appId = getString(R.string.app_id);
		// The speech utility is set up with the app id from resources before the rest of the
		// screen.
		SpeechUtility.createUtility(this,
				"appid=" + appId);
		Logger.i("LoginActivity----onCreate--" + toString() + ",taskId:" + getTaskId());
		initHttpCallbackHandler();
		initView();
		initData();
		initMonitor();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		errorTV = ((TextView) findViewById(R.id.login_error_tv));
		loginBtn = (Button) findViewById(R.id.login_btn);
		enterpriseIdET = (EditText) findViewById(R.id.enterpriseIdET);
		nameET = (EditText) findViewById(R.id.nameET);
		pwdET = (EditText) findViewById(R.id.pwdET);
		log_tv_face_log = (Button) findViewById(R.id.log_tv_face_log);
		log_tv_face_reg = (TextView) findViewById(R.id.log_tv_face_reg);
		forgetPassword = (TextView) findViewById(R.id.forgetPassword);
	}

	/**
	 * 初始化数据
	 */
	private void initData(){
		// The version check runs before auto-login so that outdated stored orders and request data
		// are cleared first.
		compatibleOldVersionIfNeed();
		//清除消息通知
		NotificationUtil.clearMessageNoti();
		//如果上次不是正常退出，则重新设置并提示
		boolean isNormalExit = isExitNormal();
		// After an abnormal exit, or when the stored session id is empty, the form is shown
		// instead of logging in automatically.
		if (isNormalExit) {
			String sessionId = SPUserUtil.getSessionId();
			if(sessionId.length() > 0){
				autoLogin();
				return;
			}
		}
		setLastLoginInfo();
	}

	/**
	 * 将页面显示上一次登录信息
	 */
	private void setLastLoginInfo(){
		// The && stops early: with no stored enterprise id the user name is not filled and focus
		// stays on the enterprise field; only when both exist does focus move to the password.
		if(setLastEnterpriseId() && setLastUserName()){
			pwdET.requestFocus();
		}
	}

	/**
	 * 设置上次登录的企业号
	 * @return
	 */
	private boolean setLastEnterpriseId(){
		boolean isLastEntrepriseIdExist = true;
		String lastEnterpriseId = SPUserUtil.getEnterpriseId();
		if(!lastEnterpriseId.isEmpty()){
			enterpriseIdET.setText(lastEnterpriseId);
		}else{
			enterpriseIdET.requestFocus();
			isLastEntrepriseIdExist = false;
		}
		return isLastEntrepriseIdExist;
	}

	/**
	 * 设置上次登录的用户名
	 * @return
	 */
	private boolean setLastUserName(){
		boolean isLastUserNameExist = true;
		String lastUserName = SPUserUtil.getUserName();
		if(!lastUserName.isEmpty()){
			nameET.setText(lastUserName);
		}else{
			nameET.requestFocus();
			isLastUserNameExist = false;
		}
		return isLastUserNameExist;
	}

	/**
	 * 上一次是否是正常退出
	 * @return
	 */
	private boolean isExitNormal(){
		boolean isNormal = false;
		// The flag is reset to true here, so only the first launch after an abnormal exit shows
		// the warning and the form.
		if (!SPUserUtil.isNormalExit()) {
			SPUserUtil.setIsNormalExit(true);
			ToastUtil.showToast("您上一次发生异常退出，请重新登录",Toast.LENGTH_SHORT);
		} else {
			isNormal = true;
		}
		return isNormal;
	}

	/**
	 * 自动登录，并且跳转到首页
	 */
	private void autoLogin(){
		//启动推送，设置了简易密码则先进入简易密码页面
		startPush();
		String strEasyPwd = SPUserUtil.getEasyPwdPreferences();
		// A non-empty easy password sends the user to Act_EasyPwd and closes this screen;
		// otherwise the base helper opens Act_MeetCar.
		if (strEasyPwd.length() > 0) {
			Intent intent = new Intent(
					Act_Login.this,
					Act_EasyPwd.class);
			startActivity(intent);
			finish();
		} else {
			intentToMeetCar();
		}
	}

	private void intentToMeetCar(){
		intent2Page(this,Act_MeetCar.class);
	}

	/**
	 * 初始化监听
	 */
	private void initMonitor() {
		loginBtn.setOnClickListener(this);
		forgetPassword.setOnClickListener(this);
		log_tv_face_reg.setOnClickListener(this);
		log_tv_face_log.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.log_tv_face_log:
			intent.setClass(this, Act_FaceLogin.class);
			startActivity(intent);
			break;
		case R.id.login_btn:
			errorTV.setText("");
			if(checkInputContentIsValid()){
				// Sent only when all three fields are non-empty after trimming.
				RequestHttp.loginWithBindUmengToken(defaultCallbackHandler,usernameStr,pwdStr,"1",enterpriseIdStr,deviceToken,"0");
			}
			break;
		case R.id.log_tv_face_reg:
			intent.setClass(this, Act_FaceRegister.class);
			startActivity(intent);
			break;
		case R.id.forgetPassword:
			intent.setClass(this,Act_ForgetPassword.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 检测输入的参数是否合法
	 * @return
	 */
	private boolean checkInputContentIsValid(){
		boolean valid = false;
		deviceToken= UmengSDK.getInstance().getDeviceToken();
		enterpriseIdStr = enterpriseIdET.getText().toString().trim();
		usernameStr = nameET.getText().toString().trim();
		pwdStr = pwdET.getText().toString().trim();
		// Fields are checked in order and only the first empty one shakes; for example, enterprise
		// A1 with a blank user name shakes the name field and returns false.
		if (enterpriseIdStr.length() == 0 ) {
			AnimShakeUtil.shake(enterpriseIdET);
		}else if(usernameStr.length() == 0){
			AnimShakeUtil.shake(nameET);
		} else if (pwdStr.length() == 0) {
			AnimShakeUtil.shake(pwdET);
		}else{
			valid = true;
		}
		return valid;
	}

	@Override
	public void onRequestStarted(int functionId) {
		// Every request started here shows the same logging-in loading dialog.
		showLoadingDialog("正在登录");
	}

	@Override
	public void onFinishedErrored(int functionId, String reason) {
		// The loading dialog is dismissed with no toast text, and the error reason appears under
		// the form and shakes.
		showToastAndDismissLoadingDialog(null);
		errorTV.setText(reason);
		AnimShakeUtil.shake(errorTV);
	}

	@Override
	public void onFinishedSucceed(int what, Object msgObj) {
		// Only the login reply (2) is handled, and only it reaches the base success handling.
		switch (what) {
		case 2://登录
			loginSucceed();
			super.onFinishedSucceed(what, msgObj);
			break;
		}
	}

	/**
	 * 登录成功
	 */
	private void loginSucceed(){
		// For example, enterprise A1 and user bob give A1_bob; if it differs from the stored tag,
		// transition and request preferences are cleared before the new id and name are saved.
		String newUserTag = enterpriseIdStr + "_" + usernameStr;
		if(!SPUserUtil.getUserTag().equals(newUserTag)){
			SPTransitionUtil.clear();
			SPRequestUtil.clear();
		}
		SPUserUtil.setEnterpriseId(enterpriseIdStr);
		SPUserUtil.setUserName(usernameStr);
		SPUserUtil.setPassword(pwdStr);
		startPush();
		intentToMeetCar();
	}

	private void startPush(){
		// The tag and password are read from storage after loginSucceed has saved them.
		PushUtil.startPush(SPUserUtil.getUserTag(),SPUserUtil.getPassword(),1,null);
	}

	private String encodeUserName(String userName,String encodeType){
		return IDEAEncrytion.getEncString(userName + encodeType);
	}

	private String encodePassword(String password,String encodeType){
		return IDEAEncrytion.getEncString(IDEAEncrytion.getEncString(password) + "#" + encodeType);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 版本升级的时候，做兼容性处理，清除旧版本的数据
	 */
	private void compatibleOldVersionIfNeed(){
		int curVersion = SPUserUtil.getCurVersion();
		// A stored version of 0 skips the cleanup; for example, a stored 3 with an installed 4
		// runs doCompatible, and the current version is always recorded afterwards.
		if(curVersion > 0 && curVersion < getVersionCode()){
			doCompatible();
		}
		SPUserUtil.setCurVersion(getVersionCode());

	}

	/**
	 * 兼容老版本的APP
	 */
	private void doCompatible(){
		Logger.i("----版本升级，兼容旧版本处理----");
		CarTable.deleteAllCar();
		TruckOrderTable.deleteAll();
		HistoryTruckOrderTable.deleteAll();
		SPRequestUtil.clear();
	}

	private int getVersionCode(){
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			if(pi != null){
				return pi.versionCode;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Returns 0 when the package info cannot be read.
		return 0;
	}

	@Override
	protected void onDestroy() {
		// The loading dialog is dismissed before the activity is destroyed.
		dismissLoadingDialog();
		super.onDestroy();
	}
}
