/*
 * Screen listing every app entry: each entry view uses this activity as its click listener, and
 * onClick chooses an action by view id. Most entries open an in-app activity through intent2act,
 * one only shows a toast, and the left button finishes the screen. The shop entry calls OpenApp,
 * which starts another installed app by explicit package and class name. It passes the user's
 * enterprise id and user name from SPUserUtil and shows a "not installed" toast when the start
 * fails.
 */
package com.garlerel.zjjk.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.finance.FinanceMainActivity;
import com.garlerel.zjjk.util.SPUserUtil;
import com.garlerel.zjjk.util.ToastUtil;

/**
 * <b>功能：</b>全部应用<br>
 */
public class Act_AllApply extends Act_Base implements View.OnClickListener{

	/**
	 * initView must run after setContentView, because findViewById only finds views once the
	 * layout is inflated.
	 */
	protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.act_all_apply);
        initView();
        TextView title_tv=(TextView) findViewById(R.id.title_tv);
        title_tv.setText("全部应用");
    }  
	
	/**
	 * <b>功能：</b>初始化<br>
	 */
	private void initView(){
		// The right header button is hidden; the left one acts as back and is handled in onClick.
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.txt_buy_accessories).setOnClickListener(this);
	    findViewById(R.id.txt_financing).setOnClickListener(this);
	    findViewById(R.id.txt_financial_transactions).setOnClickListener(this);
	    findViewById(R.id.txt_oil_price_inquiry).setOnClickListener(this);
	    findViewById(R.id.txt_violation_inquiry).setOnClickListener(this);
	    findViewById(R.id.txt_perimeter_search).setOnClickListener(this);
	    findViewById(R.id.txt_compass).setOnClickListener(this);
	    findViewById(R.id.txt_weather).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids not listed here fall through with no action.
		switch (v.getId()) {
		case R.id.txt_buy_accessories://购买配件
			// The shop is located by package and activity class name, not by URL; OpenApp builds
			// its intent from packname and className.
			String appName = "指尖商城";
			String appUrl= "http://www.baidu.com";
			String packname ="com.garlerel.fingershop";
			String  className="com.garlerel.fingershop.LoginActivity";
			OpenApp(appName, appUrl, packname, className);
			break;
		case R.id.txt_financing:
			  // Financing has no screen yet and only shows a toast.
			  ToastUtil.showToast("系统正在建设中...");
			break;
		case R.id.txt_financial_transactions:
			intent2act(FinanceMainActivity.class);
			break;
		case R.id.txt_oil_price_inquiry://石油价格查询
			intent2act(Act_OilPriceInquiry.class);
			break;
		case R.id.txt_violation_inquiry:
			intent2act(ViolationsListActivity.class);
			break;
		case R.id.txt_perimeter_search:
			intent2act(NearbyActivity.class);
			break;
		case R.id.txt_compass:
			intent2act(CompassActivity.class);
			break;
		case R.id.txt_weather:
			intent2act(Act_WeatherScreen.class); 
			break;
		case R.id.left_btn:
			finish();
			break;
		}
	}
	
	/**
	 * <b>功能：</b>跳转页面<br>
	 * @param mClass
	 */
	private void intent2act(Class<?> mClass){
		// An explicit intent to an activity in this app; this screen is not finished, so back
		// returns here.
		Intent intent = new Intent(this, mClass);
		startActivity(intent);
	}
	
	/**
	 * <b>功能：</b>调用第三方应用<br>
	 * @param appName
	 * @param appUrl
	 * @param packname
	 * @param className
	 */
	private void OpenApp(String appName, final String appUrl, String packname, String className){
		// If the target package or activity is not installed, startActivity throws and the catch
		// shows the "not installed" toast. The app's name only appears in that message.
		try {
			Intent intent = new Intent();
			ComponentName comp = new ComponentName(packname, className);
			intent.setComponent(comp);
			// The target app receives the logged-in enterprise id and user name as extras named
			// enterpriseId and userName.
			intent.putExtra("enterpriseId", SPUserUtil.getEnterpriseId());
			intent.putExtra("userName", SPUserUtil.getUserName());
			intent.setAction(Intent.ACTION_VIEW);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast("您尚未安装"+appName);
		}
	}
	
	/**
	 * <b>功能：</b>跳转官网提示<br>
	 * @param appName
	 * @param appUrl
	 */
	private void dialog(String appName, final String appUrl){
		// Asks whether to download the missing app. Cancel only dismisses the dialog, while OK
		// dismisses it and opens appUrl with ACTION_VIEW.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您尚未安装"+appName+"，是否下载安装");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent viewIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(appUrl));
				startActivity(viewIntent);
			}
		});
		builder.create().show();
	}
}
