/*
 * Builds the account tab, showing the user's name and the installed version name. Taps on its rows
 * lead to the task list, the simple-password screen, the password change screen and the version
 * check. onCreateView inflates the layout, then wires the views, prepares toReturnCarDialog and
 * attaches one shared click listener, in that order, because each step uses fields the previous
 * one set. Logout goes through logout, which refuses sign-out while a transition id is stored and
 * otherwise asks for confirmation before clearing the session. onResume brings the switch back in
 * line with the stored simple password.
 */
package com.garlerel.zjjk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlerel.zjjk.Declare;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.network.RequestHttp;
import com.garlerel.zjjk.push.PushUtil;
import com.garlerel.zjjk.util.CustomDialogUtil;
import com.garlerel.zjjk.util.SPTransitionUtil;
import com.garlerel.zjjk.util.SPUserUtil;
import com.garlerel.zjjk.util.VersionCheck;
import com.garlerel.zjjk.view.MyCheckBox;
import com.garlerel.zjjk.view.QueRenDialog;

public class Frag_Account extends Frag_Base {
	private View rootView;
	private MyCheckBox jyMima_kaiguan ;
	private RelativeLayout rl_setMiMa ;
	
	private Button logoutBtn;
	
	private RelativeLayout myTaskRL;

	/**
	 * Reusable prompt shown by logout when a transition id is still stored; its first button opens
	 * Act_Transitions, and its second only dismisses it.
	 */
	private QueRenDialog toReturnCarDialog;

	private RelativeLayout versionCheckRL;
	private RelativeLayout updatPassword;
	private TextView versionNameTV;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView =  inflater.inflate(R.layout.frag_account, null);
		initView();
		initData();
		initMonitor();
		return rootView;
	}

	private void initView() {
		rootView.findViewById(R.id.left_btn).setVisibility(View.GONE);
		rootView.findViewById(R.id.right_btn).setVisibility(View.GONE);
		((TextView) rootView.findViewById(R.id.title_tv)).setText("我的账户");
		
		versionCheckRL = (RelativeLayout) rootView.findViewById(R.id.system_edition);
		updatPassword = (RelativeLayout) rootView.findViewById(R.id.update_password);
		myTaskRL = (RelativeLayout) rootView.findViewById(R.id.myTaskRL);
		logoutBtn = (Button)rootView.findViewById(R.id.logoutBtn);
		TextView nameTV = (TextView) rootView.findViewById(R.id.nameTV); 
		nameTV.setText(SPUserUtil.getPersonName());
		jyMima_kaiguan = (MyCheckBox)rootView.findViewById(R.id.JYmima_kaiguan);
		rl_setMiMa = (RelativeLayout) rootView.findViewById(R.id.set_mima);
		versionNameTV = (TextView) rootView.findViewById(R.id.tv_banben_number);
	
		setVersionName();
	}
	
	/**
	 * Reads versionName for this package from the PackageManager; if the package cannot be found,
	 * a fixed fallback message is shown instead.
	 */
	private void setVersionName() {
		String versionName = null;
		try {
			versionName = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = "应用程序损坏,无法识别版本";
		}
		versionNameTV.setText(versionName);
	}

	private void initData() {
		initReturnCarDialog();
	}

	private void initReturnCarDialog() {
		toReturnCarDialog = new QueRenDialog(getActivity());
		toReturnCarDialog.setTitleText("提示");
		toReturnCarDialog.setContentText("请先交车才能注销登录！");
		toReturnCarDialog.setButton1Text("前往交车");
		toReturnCarDialog.setButton2Text("取消");
		toReturnCarDialog
				.setButtonFuntion(new QueRenDialogBtnFunction());
	}

	private void initMonitor() {
		ClickListener clickListener = new ClickListener();
		myTaskRL.setOnClickListener(clickListener);
		logoutBtn.setOnClickListener(clickListener);
		jyMima_kaiguan.setOnClickListener(clickListener);
		rl_setMiMa.setOnClickListener(clickListener);
		versionCheckRL.setOnClickListener(clickListener);
		updatPassword.setOnClickListener(clickListener);
	}

	private class ClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.myTaskRL:
				Intent intent = new Intent(getActivity(), FragmentAct_MyTask.class);
				startActivity(intent);
				break;
			// The row and the switch both toggle the switch and open Act_EasyPwd with KG_State
			// true. The toggled state does not outlast onResume, which recomputes the checked
			// state from the stored simple password when the user returns.
			case R.id.set_mima:
				jyMima_kaiguan.toggle();
				Intent intent_setmima = new Intent(getActivity(), Act_EasyPwd.class);
				intent_setmima.putExtra("KG_State", true);
				startActivity(intent_setmima);
				
				break;
			case R.id.JYmima_kaiguan:
				jyMima_kaiguan.toggle();
				Intent intent_setmima2 = new Intent(getActivity(), Act_EasyPwd.class);
				intent_setmima2.putExtra("KG_State", true);
				startActivity(intent_setmima2);
				break;
				
				//修改密码
			case R.id.update_password:
				Intent intent1 = new Intent(getActivity(),
						Act_UpdatePassword.class);
				startActivity(intent1);
				break;
			case R.id.system_edition:
				// Each tap builds a new VersionCheck and runs check against the URL supplied by
				// RequestHttp.
				VersionCheck versionCheck = new VersionCheck();
				String url = RequestHttp.getVersionCheckUrl();
				versionCheck
						.check(getActivity(), url, true);
				break;
			case R.id.logoutBtn:
				logout();
				break;
			default:
				break;
			}
		}
	}
	
	private void logout() {
		// A non-empty transition id refuses sign-out: the user is offered toReturnCarDialog
		// instead of the logout confirmation.
		if (SPTransitionUtil.getTransitionId().length() > 0) {
			toReturnCarDialog.show();
		} else {
			showLogoutDialog();
		}
	}
	
	/**
	 * Builds a two-button dialog and relabels its buttons; only the confirm button gets a listener
	 * here. Any exception while building it is printed, and no dialog appears.
	 */
	private void showLogoutDialog() {
		try {
			final Dialog dialog = CustomDialogUtil.getTwoBtnDialog(getActivity(), "提示",
					"确定注销登陆？");
			Button sure_btn = (Button) dialog.findViewById(R.id.ok);
			Button cancle_btn = (Button) dialog.findViewById(R.id.cancel);
			sure_btn.setText("确 定");
			cancle_btn.setText("取 消");

			sure_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PushUtil.stopPush();
					SPUserUtil.setSessionId("");
					dialog.dismiss();
					Declare.getInstance().finishAllActivity();
					intent2Page(getActivity(), Act_Login.class);
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class QueRenDialogBtnFunction implements QueRenDialog.QuerenInterface {

		@Override
		public void button1function() {
			toReturnCarDialog.dismiss();
			Intent intent = new Intent(getActivity(), Act_Transitions.class);
			startActivity(intent);
		}

		@Override
		public void button2function() {
			toReturnCarDialog.dismiss();
		}

	}
	
	@Override
	public void onResume() {
		// The switch is checked exactly when the trimmed stored simple password is non-empty.
		String easyPwd = SPUserUtil.getEasyPwdPreferences().trim();
		jyMima_kaiguan.setChecked("".equals(easyPwd) ? false : true);
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
}
