/*
 * Activity for recording a refuel. It locates the device, lets the driver pick the station address
 * from a suggestion list, and collects fuel type, mileage, litres and unit price, showing their
 * product live as the total. A dashboard photo must be taken before submitting. Submitting first
 * asks SyncRequestCacheManager to upload any earlier cached refuel requests; its callback then
 * sends this record via RequestHttp.addOil. On success the Oil is stored in OilTable and the
 * screen finishes with a result. On failure the driver may save the request to RequestCacheTable
 * for later upload.
 */
package com.garlerel.zjjk.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.garlerel.eventbus.EventBus;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.adapter.SimpleTextAdapter;
import com.garlerel.zjjk.bean.Oil;
import com.garlerel.zjjk.bean.RequestCache;
import com.garlerel.zjjk.db.OilTable;
import com.garlerel.zjjk.db.RequestCacheTable;
import com.garlerel.zjjk.network.ActionConfig;
import com.garlerel.zjjk.network.RequestHttp;
import com.garlerel.zjjk.network.SyncRequestCacheManager;
import com.garlerel.zjjk.util.AnimShakeUtil;
import com.garlerel.zjjk.util.CacheUtils;
import com.garlerel.zjjk.util.CustomDialogUtil;
import com.garlerel.zjjk.util.FilePathUtil;
import com.garlerel.zjjk.util.ImageCompressUtil;
import com.garlerel.zjjk.util.SPTransitionUtil;
import com.garlerel.zjjk.util.SPUserUtil;
import com.garlerel.zjjk.util.ToastUtil;
import com.garlerel.zjjk.view.QueRenDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 加油记录
 */
public class Act_SubmitOil extends Act_Base {
	/**返回按钮*/
	private Button leftBtn;	
	/**当前司机姓名+车牌号 txt*/
	private TextView oilTxt;
	/**加油站*/
	private EditText gasStationET;
	/**公里数*/
	private EditText distanceET;
	/**加油类型选择*/
	private Button gasTypeBtn;
	/**加油量*/
	private EditText lcountET;
	/**加油单价*/
	private EditText priceET;
	/**加油总价*/
	private TextView totalAmountTV;
	/**提交*/
	private Button submitBtn;
	/**拍照*/
	private ImageView cameraIV;
	/**地址*/
	private LinearLayout locationLL;
	
	/**加油类型列表*/
	private String[] gasTypesArr = new String[]{"90#汽油", "93#汽油",
			"97#汽油","5#柴油", "0#柴油","-10#柴油", "-20#柴油",
			"-35#柴油","-50#柴油"};

	/**
	 * Built on the first tap of the fuel-type button and reused afterwards, so its list and
	 * listener are set up once.
	 */
	private Dialog selectOilTypeDialog;

	/**
	 * Handles one locate-with-reverse-geocode round. On success the device's own address is
	 * inserted at index 0, ahead of any nearby POIs, so the first row of the picker is always the
	 * plain location.
	 */
	private BMapUtil.CallbackManager.LocateWithGeoCallback locateWithGeoCallback = new BMapUtil.CallbackManager.LocateWithGeoCallback() {
		@Override
		public void onSuccess(BDLocation location, ReverseGeoCodeResult result) {
			setLocationInfo(location);
			List<PoiInfo> poiInfos = result.getPoiList();
			if (poiInfos == null) {
				poiInfos = new ArrayList<>();
			}
			poiInfos.add(0, getMyLocationInfo());
			showLocationSuggesstionsDialog(poiInfos);
		}

		@Override
		public void onError(int errorCode, BDLocation location) {
			// Error code 0 is treated as a full failure with no address. Any other code still
			// reads the address from the location passed in and offers it as the only choice.
			if (errorCode == 0) {
				processLocationFailed();
			} else {
				setLocationInfo(location);
				showLocationSuggesstionsDialog(getOnlyMyLocationPoiList());
			}
		}
	};
	/**拍照临时文件（非上传文件）*/
	private File tempFile;
	/**上传到服务器的文件(仅拍照后使用)*/
	private File photoFile;
	/**是否拍照完毕*/
	private boolean bTakePhoto;
	/**加油对象*/
	private Oil oil;
	/**
	 * True from getMyLocation until an address is picked, or location fails, or the picker is
	 * cancelled. Taps on the location row are ignored meanwhile, so only one locate runs at a
	 * time.
	 */
	private boolean isLocating;
	/**
	 * Created on the first locate and reused by later relocations.
	 */
	private BLocationManager mBLocationManager;
	/**
	 * Address from the last location, or the failure text. It becomes the address of the synthetic
	 * first suggestion.
	 */
	private String locationAddress;
	/**接口请求参数*/
	private String requestParams;
	/**
	 * Set once a failed request is cached. onDestroy then keeps photoFile on disk, because the
	 * cache entry points at its path.
	 */
	private boolean isRequestCached;
	private SyncRequestCacheManager syncRequestCacheManager;
	/**
	 * Created on the first failure and reused.
	 */
	private QueRenDialog saveDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_submit_oil);
		initHttpCallbackHandler();
		// initView must run before initMonitor and initData, which use the view fields it fills.
		initView();
		initMonitor();
		initData();
	}

	private void initView(){
		leftBtn = (Button)findViewById(R.id.left_btn);
		((TextView) findViewById(R.id.title_tv)).setText("添加加油记录");
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		
		oilTxt = (TextView)findViewById(R.id.oilTxt);
		gasStationET = (EditText)findViewById(R.id.gas_station_et);
		// The station field cannot be typed into. Its text comes only from the location picker or
		// the status texts.
		gasStationET.setEnabled(false);
		distanceET = (EditText)findViewById(R.id.distance_et);
		gasTypeBtn = (Button)findViewById(R.id.gastypeBtn);
		lcountET = (EditText)findViewById(R.id.lcount_et);
		priceET = (EditText)findViewById(R.id.price_et);
		totalAmountTV = (TextView)findViewById(R.id.totalAmount_et);
		cameraIV = (ImageView)findViewById(R.id.cameraIV);
		submitBtn = (Button)findViewById(R.id.submit_btn);
		locationLL = (LinearLayout)findViewById(R.id.location_ll);
	}
	
	private void initData(){
		try {
			// If no temp image path can be obtained, a toast is shown, the activity finishes and
			// the rest of setup is skipped.
			tempFile = new File(FilePathUtil.getTempImageFilePath());
		} catch (Exception e) {
			e.printStackTrace();
			noSDCardExist();
			return;
		}
		String strName = SPUserUtil.getPersonName();
		String strPlateNum = SPTransitionUtil.getCurPlateNum();
		oilTxt.setText("当前司机 : " + strName + "·" + strPlateNum);
		gasTypeBtn.setText(gasTypesArr[0]);
		// Prefills mileage with the stored value and puts the cursor at its end.
		setLastMileage();

		getMyLocation();
	}

	private void noSDCardExist() {
		ToastUtil.showToast(getResources().getString(R.string.no_sd_card), Toast.LENGTH_LONG);
		finish();
	}

	private void setLastMileage() {
		String meetMileage = SPTransitionUtil.getMeetMileage();
    	distanceET.setText(meetMileage);
		distanceET.setSelection(meetMileage.length());
	}
	
	private void initMonitor(){
		BtnClickListener btnClickListener = new BtnClickListener();
		submitBtn.setOnClickListener(btnClickListener);
		leftBtn.setOnClickListener(btnClickListener);
		cameraIV.setOnClickListener(btnClickListener);
		gasTypeBtn.setOnClickListener(btnClickListener);
		locationLL.setOnClickListener(btnClickListener);
		// Both watchers recompute the total, so editing either the litres or the price updates it.
		priceET.addTextChangedListener(new priceTxtChange());
		lcountET.addTextChangedListener(new lcountETTxtChange());

		syncRequestCacheManager = new SyncRequestCacheManager(this);
		// The callback resubmits the form once the cache upload ends.
		syncRequestCacheManager.setSyncCallback(new OilRequestCachesCallback());
	}

	private void getMyLocation() {
		// Submit stays disabled while locating. It is enabled again when an address is picked from
		// the suggestion dialog, and by onRequestAbsolutelyCompleted.
		submitBtn.setEnabled(false);
		isLocating = true;
		gasStationET.setText("定位中...");
		gasStationET.setTextColor(getResources().getColor(R.color.blue_2685c9));
		if (mBLocationManager == null) {
			mBLocationManager = BMapUtil.createBLocationManager(getApplicationContext());
		}
		BMapUtil.locateWithGeoResult(mBLocationManager, locateWithGeoCallback);
	}

	private void setLocationInfo(BDLocation location) {
		locationAddress = location.getAddrStr();
	}

	private PoiInfo getMyLocationInfo() {
		PoiInfo locationInfo = new PoiInfo();
		locationInfo.address = locationAddress;
		return locationInfo;
	}

	private List<PoiInfo> getOnlyMyLocationPoiList() {
		List<PoiInfo> poiInfos = new ArrayList<>();
		poiInfos.add(0, getMyLocationInfo());
		return poiInfos;
	}

	/**
	 * Clears isLocating so the location row can be tapped to retry. It also stores the failure
	 * text as the address. The submit button's state is left as it is.
	 */
	private void processLocationFailed() {
		gasStationET.setText("定位失败");
		locationAddress = "定位失败";
		isLocating = false;
	}

	private void showLocationSuggesstionsDialog(final List<PoiInfo> poiInfos) {
		final Dialog dialog = CustomDialogUtil.getSimpleTextLVDialog(this, "选择所在位置");
		// Touching outside does nothing. Backing out cancels the dialog, which counts as a
		// location failure.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				processLocationFailed();
			}
		});
		final ListView lv = (ListView) dialog.findViewById(R.id.simpleTextLV);
		final String[] addressArr = new String[poiInfos.size()];
		// Each row is the address with the POI name appended directly. For example, address "12
		// Main Rd" and name "Station A" give "12 Main RdStation A". The synthetic first entry has
		// no name, so it shows the address alone.
		for (int i = 0; i < poiInfos.size(); i++) {
			addressArr[i] = poiInfos.get(i).address;
			String name = poiInfos.get(i).name;
			if (!TextUtils.isEmpty(name)) {
				addressArr[i] = addressArr[i] + name;
			}
		}
		lv.setAdapter(new SimpleTextAdapter(this,addressArr));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				gasStationET.setTextColor(getResources().getColor(R.color.black_3d3d3d));
				gasStationET.setText(addressArr[position]);
				submitBtn.setEnabled(true);
				dialog.dismiss();
				isLocating = false;
			}
		});
		// A failure to show the dialog is printed and otherwise ignored.
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showSelectOilTypeDialog(){
		if(selectOilTypeDialog == null){
			selectOilTypeDialog = CustomDialogUtil.getSimpleTextLVDialog(this, "选择油类型");
			ListView gasTypeSelectList = (ListView) selectOilTypeDialog.findViewById(R.id.simpleTextLV);
			SimpleTextAdapter gastypeadapter = new SimpleTextAdapter(this, gasTypesArr);
			gasTypeSelectList.setAdapter(gastypeadapter);
			gasTypeSelectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					gasTypeBtn.setText(gasTypesArr[position]);
					selectOilTypeDialog.dismiss();
				}
			});
		}
		// Prevents showing the dialog twice.
		if(!selectOilTypeDialog.isShowing()){
			try {
				selectOilTypeDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * checkCache is true from the submit button and false from the sync callback, so a resubmit
	 * after syncing cannot start another sync. The checks run in order: all five fields filled,
	 * then photo taken, then mileage not negative.
	 */
	private void submitAddOil(boolean checkCache){
			String strGasStation = gasStationET.getText().toString().trim();
			String strDistance = distanceET.getText().toString().trim();
			String strGasType = gasTypeBtn.getText().toString().trim();
			String strLcount = lcountET.getText().toString().trim();
			String strPrice = priceET.getText().toString().trim();
			// Mileage that cannot be parsed (e.g. a lone ".") becomes -1, so the mileage check
			// below refuses it.
			double distance = 0;
			try {
				distance = Double.parseDouble(strDistance);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				distance = -1;
			}
		
			if(!TextUtils.isEmpty(strGasStation) && !TextUtils.isEmpty(strDistance) && !TextUtils.isEmpty(strGasType) 
					&& !TextUtils.isEmpty(strLcount) && !TextUtils.isEmpty(strPrice)){
				if(!bTakePhoto){
					AnimShakeUtil.shake(cameraIV);
					ToastUtil.showToast("请对仪表盘公里数进行拍照", Toast.LENGTH_SHORT);
					return;
				}
				if(distance < 0){
					ToastUtil.showToast("里程数不能小于0km", Toast.LENGTH_SHORT);
					AnimShakeUtil.shake(distanceET);
					return;
				}
				// Kept in a field because the success and save-for-later handlers both write this
				// object to OilTable.
				oil = new Oil();
				oil.truckId = SPTransitionUtil.getCurTruckId();
				oil.addDate = System.currentTimeMillis();
				oil.gasStation = strGasStation;
				oil.distance = distance;
				oil.gasType = strGasType;
				oil.gasLitre = Double.parseDouble(strLcount);
				oil.price = Double.parseDouble(strPrice);
				oil.driverId = SPUserUtil.getDriverId();
				oil.driverName = SPUserUtil.getPersonName();
				// If pending caches start uploading, this record is not sent now.
				// OilRequestCachesCallback.onFinish later calls submitAddOil(false), which
				// rebuilds the record from the current fields and sends it.
				if (checkCache && syncRequestCacheManager.startUploadOilRequestCachesIfNeed()) {
					ToastUtil.showToast("检测到您有未提交的缓存加油操作，为您提交！", Toast.LENGTH_LONG);
				} else {
					requestParams = RequestHttp.addOil(defaultCallbackHandler,oil,photoFile);
				}
			}else{
				ToastUtil.showToast("信息未填完整", Toast.LENGTH_SHORT);
			}
	}

	@Override
	public void onRequestStarted(int functionId) {
		super.onRequestStarted(functionId);
		// Submit is disabled for the life of a request and enabled again when the request has
		// fully completed.
		submitBtn.setEnabled(false);
	}

	@Override
	public void onRequestAbsolutelyCompleted(int functionId) {
		submitBtn.setEnabled(true);
	}

	@Override
	public void onFinishedSucceed(int what, Object msgObj) {
		// The same Oil that was sent is saved locally. The caller then gets an update=true result
		// and the screen closes.
		showToastAndDismissLoadingDialog("新增加油记录成功！");
		OilTable.addOil(oil);
		notifyGasolineUpdate();
	}

	@Override
	protected void onFinishedDataExpired(int functionId, String reason) {
		super.onFinishedDataExpired(functionId, reason);
		// Returns gotoTransitions=true to the caller and closes the screen.
		notifyUpdateTransition();
	}

	private void notifyUpdateTransition() {
		Intent data = new Intent();
		data.putExtra("gotoTransitions", true);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onRequestErrored(int functionId) {
		super.onRequestErrored(functionId);
		// Errors, timeouts and server errors all offer to save the request for later.
		showSaveDialog();
	}

	@Override
	protected void onRequestTimeOuted(int functionId) {
		super.onRequestTimeOuted(functionId);
		showSaveDialog();
	}

	@Override
	protected void onFinishedServerErrored(int functionId, String reason) {
		super.onFinishedErrored(functionId, reason);
		showSaveDialog();
	}

	private void showSaveDialog(){
		// Nothing is offered when CacheUtils.needCache() is false.
		if(CacheUtils.needCache()){
			if (saveDialog == null) {
				saveDialog = new QueRenDialog(this);
				saveDialog.setTitleText("失败提示");
				saveDialog.setContentText("提交失败！是否要继续完成该操作，稍候再提交？");
				saveDialog.setButtonFuntion(new QueRenDialog.QuerenInterface() {
					@Override
					public void button1function() {
						// The first button saves the request for later. The second only closes the
						// dialog and leaves the form as it is.
						saveDialog.dismiss();
						addFailedRequest();
					}

					@Override
					public void button2function() {
						saveDialog.dismiss();
					}
				});
			}
			if (!saveDialog.isShowing()) {
				try {
					saveDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void addFailedRequest() {
			// The entry holds the add-oil action id, the params string from the last submit and
			// the photo's path. The Oil is also saved locally so it shows at once. An
			// UPDATE_OIL_REQUEST_CACHE event then tells listeners to refresh, and the screen
			// closes.
			RequestCacheTable.add(new RequestCache(ActionConfig.Action.ADD_OIL.getId(),requestParams,photoFile.getAbsolutePath(), null));
			isRequestCached = true;
			OilTable.addOil(oil);
			ToastUtil.showToast("暂存加油记录成功！", Toast.LENGTH_SHORT);
			notifyGasolineUpdate();
			notifyOilRequestCachesChanged();
	}

	private void notifyOilRequestCachesChanged() {
		EventBus.getDefault().post(true, "UPDATE_OIL_REQUEST_CACHE");
	}

	private void notifyGasolineUpdate(){
		Intent data = new Intent();
		data.putExtra("update", true);
		setResult(RESULT_OK,data);
		finish();
	}
	
	private void takePhoto(){
		// The flag is reset before the camera opens, so a cancelled capture requires a new photo.
		// Any earlier temp file is deleted so the camera writes a fresh one. Request code 0
		// matches onActivityResult.
		bTakePhoto = false;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if(tempFile.exists() && tempFile.isFile()){  
			tempFile.delete();  
        }  
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		startActivityForResult(intent, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case 0:
			if (resultCode == RESULT_OK) {
				try {
					// The camera image is compressed at quality 80 into the upload folder under a
					// timestamped name. The temp file itself is never uploaded. The photo counts as
					// taken only once that copy exists and shows.
					saveImageToUploadPath();
					cameraIV.setBackgroundDrawable(Drawable.createFromPath(photoFile.getAbsolutePath()));
					bTakePhoto = true;
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast("加载图片出错", Toast.LENGTH_SHORT);
				}
			}
			break;
		case 1:
			// The preview screen may return a replacement file under "newPhoto". photoFile is
			// swapped and bTakePhoto stays true.
			if (resultCode == RESULT_OK && data != null && data.getSerializableExtra("newPhoto")!=null) {
				photoFile = (File)data.getSerializableExtra("newPhoto");
				try {
					cameraIV.setBackgroundDrawable(Drawable.createFromPath(photoFile.getAbsolutePath()));
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast("加载图片出错", Toast.LENGTH_SHORT);
				}
			}
			break;
		}
	}
	
	private void saveImageToUploadPath() {
		String toPath;
		try {
			// The name is the current time in milliseconds plus ".jpeg". If no upload path is
			// available, the activity finishes.
			toPath = FilePathUtil.getUploadPath() + System.currentTimeMillis() + ".jpeg";
		} catch (Exception e) {
			noSDCardExist();
			return;
		}
		photoFile = ImageCompressUtil.compressAndCopyImageFile(tempFile.getAbsolutePath(), toPath, 80);
	}
	
	private class BtnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.left_btn:
				finish();
				break;
			case R.id.cameraIV:
				// The first tap takes a photo. Once one is taken, a tap opens the preview with
				// photoFile, using request code 1.
				if(!bTakePhoto){
					takePhoto();
				}else{
					Intent intent = new Intent(Act_SubmitOil.this, Act_ImagePreview.class);
					intent.putExtra("photoFile", photoFile);
					startActivityForResult(intent,1);
				}
				break;
			case R.id.gastypeBtn:
				showSelectOilTypeDialog();
				break;
			case R.id.submit_btn:
				submitAddOil(true);
				break;
				case R.id.location_ll:
					// Retries location only when no locate is running.
					if (!isLocating) {
						getMyLocation();
					}
					break;
			}
		}
	}
	
    private class priceTxtChange implements TextWatcher{
        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            String strLcount = lcountET.getText().toString().trim();
            String strPrice = priceET.getText().toString().trim();
            // A leading "." gets a "0" in front, so ".5" becomes "0.5". setText calls this watcher
            // again, but the new text no longer starts with ".", so it does not repeat.
            if (strPrice.startsWith(".")) {
                strPrice = "0" + strPrice;
                priceET.setText(strPrice);
                priceET.setSelection(strPrice.length());
            }
            if (strLcount.equals("") || strPrice.equals("")) {
                totalAmountTV.setText("");
            } else {
                // The total is litres times price in float, formatted with "#.00". For example, 20
                // × 7.5 gives "150.00", and 0.5 × 0.8 gives ".40", which becomes "0.40".
                float totalAmount = Float.parseFloat(strLcount)
                        * Float.parseFloat(strPrice);
                DecimalFormat df = new DecimalFormat("#.00");
                if (df.format(totalAmount).startsWith(".")) {
                    totalAmountTV.setText("0" + df.format(totalAmount));
                } else
                    totalAmountTV.setText(df.format(totalAmount));
            }
        }
        
        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
        
    }
    
    private class lcountETTxtChange implements TextWatcher{
        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            String strLcount = lcountET.getText().toString().trim();
            String strPrice = priceET.getText().toString().trim();
            // Same leading-zero fix and total as the price watcher, applied to the litres field.
            if (strLcount.startsWith(".")) {
                strLcount = "0" + strLcount;
                lcountET.setText(strLcount);
                lcountET.setSelection(strLcount.length());
            }
            if (strPrice.equals("") || strLcount.equals("")) {
                totalAmountTV.setText("");
            } else {
                float totalAmount = Float.parseFloat(strLcount)
                        * Float.parseFloat(strPrice);
                DecimalFormat df = new DecimalFormat("#.00");
                if (df.format(totalAmount).startsWith(".")) {
                    totalAmountTV.setText("0" + df.format(totalAmount));
                } else
                    totalAmountTV.setText(df.format(totalAmount));
            }
        }
        
        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
        
    }

	private class OilRequestCachesCallback implements SyncRequestCacheManager.SyncRequestCallback {
		@Override
		public void onStart(String msg) {
			// The loading dialog covers the upload of the cached requests.
			showLoadingDialog(msg);
		}

		@Override
		public void onFinish(boolean success, String msg) {
			if (success) {
				showToastAndDismissLoadingDialog("缓存的加油操作提交成功！");
			} else {
				showToastAndDismissLoadingDialog(msg);
			}
			// Whether or not the upload succeeded, listeners are told the cache changed. The
			// current form is then sent with checkCache false, so no second sync starts.
			notifyOilRequestCachesChanged();
			submitAddOil(false);
		}

		@Override
		public void onSessionError() {
			// Routes to the base session-error handling with id 0.
			onFinishedSessionErrored(0);
		}
	}
	
	@Override
	protected void onDestroy() {
		// The temp capture is always removed. The upload copy is kept only when a cached request
		// still refers to it.
		FilePathUtil.deleteFile(tempFile);
		if (!isRequestCached) {
			FilePathUtil.deleteFile(photoFile);
		}
		
		super.onDestroy();
	}
}
