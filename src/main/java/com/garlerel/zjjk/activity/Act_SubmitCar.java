/*
 * Drives a vehicle handover screen where a driver either takes a car or returns the one they hold.
 * The stored transition id chooses the mode: non-empty means return, empty means accept. On open
 * it reads the truck and last mileage from the intent extras and starts a location lookup. The
 * results fill a pick-list dialog, and the chosen row fills the place field. The one action button
 * first launches the camera and, once a photo exists, submits. A successful reply updates shared
 * preferences and the local car table, deletes the photo and finishes with RESULT_OK.
 */
package com.garlerel.zjjk.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.garlerel.bmapmodule.BMapUtil;
import com.garlerel.bmapmodule.loc.BLocationManager;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.adapter.SimpleTextAdapter;
import com.garlerel.zjjk.bean.Car;
import com.garlerel.zjjk.db.CarTable;
import com.garlerel.zjjk.network.RequestHttp;
import com.garlerel.zjjk.util.CustomDialogUtil;
import com.garlerel.zjjk.util.FilePathUtil;
import com.garlerel.zjjk.util.ImageCompressUtil;
import com.garlerel.zjjk.util.Logger;
import com.garlerel.zjjk.util.SPRequestUtil;
import com.garlerel.zjjk.util.SPTransitionUtil;
import com.garlerel.zjjk.util.SPUserUtil;
import com.garlerel.zjjk.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Act_SubmitCar extends Act_Base {
	private Button leftBtn;
	private TextView titleTV;
	private LinearLayout transSubmitLL,locationLL;
	private EditText trans_mileage_et, trans_place_et;
	private ImageView trans_mileage_iv,trans_submit_Img;
	private TextView describeTV,transSubmitTV,lastMileageTV;
	/**
	 * Set true only when the camera returns RESULT_OK and reset to false each time the camera is
	 * launched; it gates both the photo preview and submitting.
	 */
	private boolean bTakePhoto;//是否拍照
	/**
	 * tempFile is the camera's output target; photoFile is the compressed copy that gets uploaded,
	 * which the preview screen may replace; onDestroy deletes both.
	 */
	private File tempFile,photoFile;
	
	private String plateNum,truckId;
	/**
	 * Kept as a field so the success handler stores the mileage captured at submit time rather
	 * than whatever the field holds later.
	 */
	private String meetMileage = "";//交接里程数
	private String meetPlace = "";// 交接地点
	public String locationAddress;//我的位置
	
	private BLocationManager mBLocationManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i("Act_SubmitCar  onCreate ");
		setContentView(R.layout.act_submit_car);
		// Views must exist before initData, because it writes the title, description and mileage
		// into them.
		initHttpCallbackHandler();
		initView();
		initData();
		initMonitor();
	}

	private void initView() {
		leftBtn = (Button) findViewById(R.id.left_btn);
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		titleTV = (TextView)findViewById(R.id.title_tv);
		trans_place_et = (EditText) findViewById(R.id.trans_place_et);
		trans_place_et.setEnabled(false);//不可输入
		trans_mileage_iv = (ImageView) findViewById(R.id.trans_mileage_iv);
		trans_mileage_et = (EditText) findViewById(R.id.trans_mileage_et);
		describeTV = (TextView)findViewById(R.id.messText);
		transSubmitLL = (LinearLayout) findViewById(R.id.trans_submit_ll);
		locationLL = (LinearLayout) findViewById(R.id.location_ll);
		trans_submit_Img = (ImageView) findViewById(R.id.trans_submit_Img);
		trans_submit_Img.setVisibility(View.VISIBLE);
		transSubmitTV = (TextView) findViewById(R.id.trans_submit_Txt);
		transSubmitTV.setText("拍  照");
		lastMileageTV = (TextView) findViewById(R.id.last_mileage_tv);
	}
	
	private void initData() {
		try {
			// If the temp path cannot be built the screen closes here, before extras are read or
			// any location request starts.
			tempFile = new File(FilePathUtil.getTempImageFilePath());
		} catch (Exception e) {
			noSDCardExist();
			return;
		}
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			truckId = bundle.getString("truckId");
			plateNum = bundle.getString("plateNum");
			// Bundle.getDouble yields 0.0 for a missing key, and String.valueOf turns, say, 1234.0
			// into "1234.0" for the field.
			double lastMileage = bundle.getDouble("meetMileage");
			showLastedMileage(String.valueOf(lastMileage));
			getMyLocation();
			String describeContent = "";
			String driverName = SPUserUtil.getPersonName();
			// A non-empty transition id means the driver already holds a car, so the screen is in
			// return mode.
			if(SPTransitionUtil.getTransitionId().length()>0){
				titleTV.setText("请完成交车操作");
				describeContent = "<html><body><font color=#2685c9>"+ driverName+"</font>，您已接的车辆为："+"<font color=#2685c9>"+plateNum+"</font></body></html>";
			}else{
				titleTV.setText("请完成接车操作");
				describeContent= "<html><body><font color=#2685c9>"+ driverName+"</font>，您选择的车辆为："+"<font color=#2685c9>"+plateNum+"</font></body></html>";
			}
			describeTV.setText(Html.fromHtml(describeContent));
		}else{
			ToastUtil.showToast("数据异常，请重试", Toast.LENGTH_LONG);
			finish();
		}
	}
	
	private void noSDCardExist(){
		ToastUtil.showToast(getResources().getString(R.string.no_sd_card), Toast.LENGTH_LONG);
		finish();
	}
	
	private void getMyLocation(){
		enableSubmit(false);
		locationLL.setEnabled(false);
		trans_place_et.setText("定位中...");
		trans_place_et.setTextColor(getResources().getColor(R.color.blue_2685c9));
		// Created once and reused when the driver taps the location row again.
		if(mBLocationManager==null){
			mBLocationManager = BMapUtil.createBLocationManager(getApplicationContext());
		}
		BMapUtil.locateWithGeoResult(mBLocationManager, locateWithGeoCallback);

	}
	
	/**提交按钮始终可用，定位中或定位失败时提交的交接地点为空
	 * @param enable
	 */
	private void enableSubmit(boolean enable){
		transSubmitLL.setEnabled(true);
	}
	
	private void allowLocation(){
		locationLL.setEnabled(true);
	}
	
	private PoiInfo getMyLocationInfo(){
		PoiInfo locationInfo = new PoiInfo();
		locationInfo.address = locationAddress;
		return locationInfo;
	}
	
	private List<PoiInfo> getOnlyMyLocationPoiList(){
		List<PoiInfo> lists= new ArrayList<PoiInfo>();
		// Single-row list holding only the device's own address, used when reverse geocoding
		// fails.
		lists.add(0, getMyLocationInfo());
		return lists;
	}
	
	private BMapUtil.CallbackManager.LocateWithGeoCallback locateWithGeoCallback = new BMapUtil.CallbackManager.LocateWithGeoCallback() {
		
		@Override
		public void onSuccess(BDLocation bdLocation,
				ReverseGeoCodeResult mReverseGeoCodeResult) {
			locationAddress = bdLocation.getAddrStr();
			List<PoiInfo> PoiInfos = mReverseGeoCodeResult.getPoiList();
			// A null POI list becomes empty, so the dialog always has at least the own-address row
			// at index 0.
			if(PoiInfos == null){
				PoiInfos = new ArrayList<PoiInfo>();
			}
			PoiInfos.add(0, getMyLocationInfo());
			
			showLocationSuggesstionsDialog(PoiInfos);
		}
		
		@Override
		public void onError(int errorCode, BDLocation bdLocation) {
			// 0：定位失败；其他：定位成功但逆地理编码失败
			if(errorCode == 0){
				processLocationFailed();
			}else{
				// Location succeeded but reverse geocoding did not, so only the plain address is
				// offered.
				locationAddress = bdLocation.getAddrStr();
				showLocationSuggesstionsDialog(getOnlyMyLocationPoiList());
			}
		}
	};
	
	private void processLocationFailed(){
		trans_place_et.setText("定位失败");
		// This text is filtered out in submitTransition, so after a failure or a cancelled dialog
		// the place is submitted empty; the location row is re-enabled for a retry.
		locationAddress = "定位失败";
		allowLocation();
	}
	
	private void showLocationSuggesstionsDialog(List<PoiInfo> PoiInfos){
		final Dialog dialog = CustomDialogUtil.getSimpleTextLVDialog(this, "选择所在位置");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				//此处相当于用户不想去选择，那么就不用再进行定位操作了
				processLocationFailed();
			}
		});
		ListView lv = (ListView) dialog.findViewById(R.id.simpleTextLV);
		// Each row is the address followed directly by the POI name when one exists, so address
		// "A" and name "B" show as "AB".
		final String[] addressArr = new String[PoiInfos.size()];
		for(int i=0;i<PoiInfos.size();i++){
			addressArr[i] = PoiInfos.get(i).address;
			String poiName = PoiInfos.get(i).name;
			if(!TextUtils.isEmpty(poiName)){
				addressArr[i] += poiName;
			}
		}
		SimpleTextAdapter adapter = new SimpleTextAdapter(this, addressArr);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a row switches the text from the blue loading color to black and allows
				// locating again.
				trans_place_et.setTextColor(getResources().getColor(R.color.black_3d3d3d));
				trans_place_et.setText(addressArr[position]);
				dialog.dismiss();
				enableSubmit(true);
				allowLocation();
			}
		});
		// If show throws, the error is only logged, and the place field keeps its loading text
		// with the location row still disabled.
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showLastedMileage(String lastMileage){
		trans_mileage_et.setText(lastMileage);
		String lastMileageShow = "";
		// The label is swapped by mode: in return mode the prefilled value is shown as the pickup
		// mileage, otherwise as the last return mileage.
		if(SPTransitionUtil.getTransitionId().length()>0){
			lastMileageShow = "<html><body>接车时里程数为："+"<font color=#2685c9>"+trans_mileage_et.getText().toString()+"</font></body></html>";
		}else{
			lastMileageShow= "<html><body>交车时里程数为："+"<font color=#2685c9>"+trans_mileage_et.getText().toString()+"</font></body></html>";
		}
		lastMileageTV.setText(Html.fromHtml(lastMileageShow));
		// Cursor goes to the end so the driver can edit the prefilled mileage directly.
		trans_mileage_et.setSelection(trans_mileage_et.getText().toString().length());
	}

	private void initMonitor() {
		BtnClick btnClick = new BtnClick();
		trans_mileage_iv.setOnClickListener(btnClick);
		transSubmitLL.setOnClickListener(btnClick);
		leftBtn.setOnClickListener(btnClick);
		locationLL.setOnClickListener(btnClick);
	}
	
	private void submitTransition(){
		// Checks run in order, mileage first and then the photo; the place is optional.
		meetMileage = trans_mileage_et.getText().toString().trim();
		meetPlace = trans_place_et.getText().toString().trim();
		if(TextUtils.isEmpty(meetMileage)){
			ToastUtil.showToast("请填写完整信息", Toast.LENGTH_SHORT);
		}else if(!bTakePhoto){
			ToastUtil.showToast("请先对仪表盘公里数进行拍照", Toast.LENGTH_SHORT);
		}else{
			if(TextUtils.isEmpty(meetPlace) || "定位中...".equals(meetPlace) || "定位失败".equals(meetPlace)){
				meetPlace = "";//定位提示文字不作为交接地点提交
			}
			// The mode is read again at submit time, so accept or return follows the stored
			// transition id at that moment.
			if(SPTransitionUtil.getTransitionId().length()<=0){
				RequestHttp.acceptCar(defaultCallbackHandler, truckId, meetPlace, meetMileage, photoFile);
			}else{
				RequestHttp.returnCar(defaultCallbackHandler, truckId, meetPlace, meetMileage, photoFile, SPTransitionUtil.getTransitionId());
			}
		}
	}
	
	@Override
	public void onFinishedSucceed(int what, Object msgObj) {
		switch (what){
		case 4://接车请求
			// After an accept, the current plate, truck and mileage are kept in preferences for
			// the later return.
			SPTransitionUtil.setCurPlateNum(plateNum);
			SPTransitionUtil.setCurTruckId(truckId);
			SPTransitionUtil.setMeetMileage(meetMileage);
			showToastAndDismissLoadingDialog("接车成功");
			transitionSuccessed(Car.CarStatus.RUNNING);
			break;
		case 5://交车请求
			// Clearing the transition id puts the next visit to this screen into accept mode.
			SPTransitionUtil.setTransitionId("");
			SPTransitionUtil.setCurPlateNum("未接车");
			SPTransitionUtil.setCurTruckId("");
			SPTransitionUtil.setMeetMileage("");
			showToastAndDismissLoadingDialog("交车成功");
			transitionSuccessed(Car.CarStatus.UNUSED);
			break;
		}
	}
	
	@Override
	public void onFinishedDataExpired(int functionId, String reason) {
		// The request failed on data the server treats as expired, so the car list is flagged for
		// refresh rather than the screen retrying.
		showToastAndDismissLoadingDialog("请求失败，"+reason);
		notifyToUpdateCars();
	}
	
	private void transitionSuccessed(int status){
		// After a return the transition id has just been cleared, so an empty string is passed
		// here.
		CarTable.updateCarWhenTransition(this.truckId, status, SPUserUtil.getDriverId(),SPUserUtil.getPersonName(), meetMileage, SPTransitionUtil.getTransitionId());
		if(photoFile.isFile() && photoFile.exists()){
			photoFile.delete();
		}
		setResult(RESULT_OK);
		finish();
	}
	
	private void notifyToUpdateCars(){
		// Zeroing the last query time and returning update=true lets the caller reload the car
		// list.
		SPRequestUtil.setCarLastQueryTime(0L);
		Intent intent = new Intent();
		intent.putExtra("update", true);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void takePhoto() {
		try {
			// Reset before launching, so a cancelled capture leaves submit locked until a new
			// photo succeeds.
			bTakePhoto = false;
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full image into tempFile; request code 0 routes the result
			// back to the camera branch below.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(intent, 0);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast("打开相机失败", Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				// Once a photo exists the button label changes to submit and its camera icon is
				// hidden.
				bTakePhoto = true;
				transSubmitTV.setText("提  交");
				trans_submit_Img.setVisibility(View.GONE);
				saveImageToUploadPath();
			}
			break;
		case 1:
			if (resultCode == RESULT_OK) {
				// Request 1 is the preview screen, which may hand back a replacement photo;
				// otherwise the current photoFile is kept.
				if (data != null && data.getSerializableExtra("newPhoto") !=null ){
					photoFile = (File) data.getSerializableExtra("newPhoto");
					trans_mileage_iv.setImageURI(Uri.fromFile(photoFile));
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void saveImageToUploadPath() {
		String toPath = "";
		try {
			// The upload file is named from the current millisecond time with a .jpeg suffix, so
			// each capture gets a fresh name.
			toPath = FilePathUtil.getUploadPath() + System.currentTimeMillis()+ ".jpeg";
		} catch (Exception e) {
			noSDCardExist();
			return;
		}
		// Compresses tempFile into the upload path at quality 80, and the result becomes the file
		// that gets submitted.
		photoFile = ImageCompressUtil.compressAndCopyImageFile(
				tempFile.getAbsolutePath(), toPath, 80);
		trans_mileage_iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		trans_mileage_iv.setImageURI(Uri.fromFile(photoFile));
	}
	
	@Override
	protected void onDestroy() {
		Logger.i("Act_SubmitCar  onDestroy ");
		//这两个文件用完了就该删掉
		FilePathUtil.deleteFile(tempFile);
		FilePathUtil.deleteFile(photoFile);
		super.onDestroy();
	}

	private class BtnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_btn:
				finish();
				break;
			case R.id.location_ll:
				getMyLocation();
				break;
			case R.id.trans_mileage_iv:
				// Tapping the thumbnail opens the preview only after a photo exists.
				if (bTakePhoto) {
					Intent intent = new Intent(Act_SubmitCar.this,
							Act_ImagePreview.class);
					intent.putExtra("photoFile", photoFile);
					startActivityForResult(intent, 1);
				}
				break;
			case R.id.trans_submit_ll:
				// The same button serves two steps: first tap opens the camera, later taps submit.
				if (!bTakePhoto) {
					takePhoto();
				} else {
					submitTransition();
				}
				break;
			}
		}
	}
}
