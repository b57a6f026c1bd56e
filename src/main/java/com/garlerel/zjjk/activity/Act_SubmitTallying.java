/*
 * Edits one tallying job, picked by the "jobId" intent extra, and submits it to the server as a
 * chain of requests. Form fields, the before and after container photos, up to eight extra photos
 * and the list of detail records are loaded from TallyingTable and written back on each edit, so
 * the draft is kept if the screen is left. On submit, each detail's cargo photos are uploaded one
 * at a time, then that detail, then the after photo and the extra photos, and last the tallying
 * record. Each success callback starts the next step, and the sizes of tallyingDetailIds and
 * uploadedFileIds track where the chain is. If a step fails and caching is allowed, the whole job
 * is stored in RequestCacheTable instead. A location lookup on start fills the address and keeps
 * the submit button disabled until it answers.
 */
package com.garlerel.zjjk.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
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
import com.garlerel.zjjk.adapter.PicGridViewAdapter;
import com.garlerel.zjjk.adapter.SimpleTextAdapter;
import com.garlerel.zjjk.adapter.TallyingDetailAdapter;
import com.garlerel.zjjk.bean.RequestCache;
import com.garlerel.zjjk.bean.Tallying;
import com.garlerel.zjjk.bean.TallyingDetail;
import com.garlerel.zjjk.db.RequestCacheTable;
import com.garlerel.zjjk.db.TallyingTable;
import com.garlerel.zjjk.network.ActionConfig;
import com.garlerel.zjjk.network.RequestHttp;
import com.garlerel.zjjk.util.AnimShakeUtil;
import com.garlerel.zjjk.util.CacheUtils;
import com.garlerel.zjjk.util.CustomDialogUtil;
import com.garlerel.zjjk.util.DisplayUtil;
import com.garlerel.zjjk.util.EditTextInputLowerToUpper;
import com.garlerel.zjjk.util.FilePathUtil;
import com.garlerel.zjjk.util.ImageCompressUtil;
import com.garlerel.zjjk.util.ToastUtil;
import com.garlerel.zjjk.video.Act_Video;
import com.garlerel.zjjk.view.QueRenDialog;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 提交理货
 *
 */
public class Act_SubmitTallying extends Act_Base {

	/**
	 * Cap on extra photos: when eight real photos are present, tapping the add slot shows a toast
	 * instead of opening the camera.
	 */
	private final int MAX_PICS_COUNT = 8;
	
	private String jobId;
	private Tallying tallying;
	/**
	 * Always ends with a null entry, which the grid shows as the add slot; real files sit before
	 * it, newest first.
	 */
	private List<File> extraPicFileList;				// 除卸货后、卸货前集装箱照片外的其它照片
	
	/**
	 * Written by setLocationInfo from a fix, or set to the failure text and zero coordinates by
	 * processLocationFailed; validateSubmitTallying copies them into the tallying record.
	 */
	private double latitude;
	private double longitude;
	private String locationAddress;
	
	private ImageView beforeTallyingIv;
	private ImageView afterTallyingIv;
	private Button videoBtn;
	private EditText locationET;
	private EditText containerNoEt;
	private EditText sealNo1Et;
	private EditText sealNo2Et;
	private LinearLayout scanSealNo1LL;
	private LinearLayout scanSealNo2LL;
	
	/**
	 * Set when a stored path is restored or a capture succeeds; decides whether tapping the image
	 * previews or takes a new photo, and both flags are required for submit.
	 */
	private boolean isTakePhoBef;						// 是否拍卸货前集装箱照片
	private boolean isTakePhoAft;						// 是否拍卸货后集装箱照片
	private GridView picGV;
	private PicGridViewAdapter picGVAdapter;
	
	/**
	 * The camera writes here; a compressed copy then goes to the upload directory, and onDestroy
	 * deletes this file.
	 */
	private File tempFile;								// 临时文件
	private File beforeTallyPicFile;					// 卸货前集装箱照片
	private File afterTallyPicFile;						// 卸货后集装箱照片
	private File currPhotoFile;							// 当前拍照文件
	/**
	 * Grid index of the extra photo last tapped or long pressed; read later by the delete dialog
	 * and by the preview result.
	 */
	private int currPicPosition;
	/**
	 * 1 means the before photo, 2 the after photo, 3 an extra photo; set before the camera or
	 * preview starts so onActivityResult knows which target to update.
	 */
	private int currentOperatePic;
	private QueRenDialog deleteDialog;
	private QueRenDialog deletePicDialog;
	private QueRenDialog saveDialog;
	private int deleteDetailPosition;					// 待删除的理货详细位置
	
	private ListView tallyingDetailLv;
	private TallyingDetailAdapter tallyingDetailAdapter;
	
	/**
	 * Answers the lookup started by getMyLocation; both branches re-enable submit, which
	 * getMyLocation disabled.
	 */
	private BMapUtil.CallbackManager.LocateWithGeoCallback locateWithGeoCallback = new BMapUtil.CallbackManager.LocateWithGeoCallback() {
		
		@Override
		public void onSuccess(BDLocation location, ReverseGeoCodeResult result) {
			submitBtn.setEnabled(true);
			setLocationInfo(location);
			List<PoiInfo> poiInfos = result.getPoiList();
			if (poiInfos == null) {
				poiInfos = new ArrayList<PoiInfo>();
			}
			// The device's own address always comes first, ahead of the nearby points returned by
			// reverse geocoding.
			poiInfos.add(0, getMyLocationInfo());
			showLocationSuggesstionsDialog(poiInfos);
		}
		
		@Override
		public void onError(int code, BDLocation location) {
			submitBtn.setEnabled(true);
			// Code 0 is handled as no usable location; any other code still uses the location's
			// own address as the only suggestion.
			switch (code) {
			case 0:
				processLocationFailed();
				break;
			default:
				setLocationInfo(location);
				showLocationSuggesstionsDialog(getOnlyMyLocationPoiList());
				break;
			}
		}
	};
	
	/**
	 * Created on the first lookup and reused when the location row is tapped again.
	 */
	private BLocationManager mBLocationManager;
	private Button submitBtn;
	private Button addTallyingDetailBtn;
	/**
	 * Detail whose cargo photos are being uploaded; the upload success handler passes it back to
	 * submitTallyingDetailOrPics.
	 */
	private TallyingDetail curUploadTallyingDetail;
	/**
	 * Routes each upload success: true continues the current detail's cargo photos, false
	 * continues the tallying photos.
	 */
	private boolean isUploadTallyingDetailPic;
	private ArrayList<String> tallyingDetailIds;		// 理货详细id集合
	/**
	 * Ids returned for uploaded files in the current step; its size is the index of the next file
	 * to send, and it is cleared at the start of each detail and before the tallying photos.
	 */
	private ArrayList<String> uploadedFileIds;
	private ArrayList<TallyingDetail> detailList;
	/**
	 * -1 while adding a new detail, otherwise the index of the detail being edited.
	 */
	private int curTallyingDetailPosition;
	/**
	 * Set once a failed submit is cached, so that notifyUpdateTallying keeps the local row and
	 * files the cached requests point to.
	 */
	private boolean isRequestCache;
	/**
	 * True from the start of a lookup until a suggestion is picked or the lookup fails; a tap on
	 * the location row is ignored while it is set.
	 */
	private boolean isLocating;
	/**
	 * Chooses which seal field the scan result fills.
	 */
	private boolean isScanSealNo1;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_submit_tallying);

		initHttpCallbackHandler();
		initView();
		initMonitor();
		
		// Runs last because it fills the views found above and starts locating, whose callback
		// touches submitBtn.
		initData();
	}

	private void initView() {
		((TextView) getView(R.id.title_tv)).setText("理货");
		getView(R.id.right_btn).setVisibility(View.GONE);
		
		submitBtn = (Button) getView(R.id.submitBtn);
		beforeTallyingIv = (ImageView) getView(R.id.beforeTallyIV);
		afterTallyingIv = (ImageView) getView(R.id.afterTallyIV);
		tallyingDetailLv = (ListView) getView(R.id.tallying_detail_listview);
		tallyingDetailLv.setEmptyView(getView(R.id.emptyView));
		videoBtn = (Button) findViewById(R.id.videoBtn);
		locationET = (EditText) getView(R.id.locationET);
		// The field is filled only by the location flow, never typed into.
		locationET.setEnabled(false);
		containerNoEt = (EditText) getView(R.id.containerNoEt);
		sealNo1Et = (EditText) getView(R.id.sealNo1Et);
		sealNo2Et = (EditText) getView(R.id.sealNo2Et);
		scanSealNo1LL = (LinearLayout) getView(R.id.scanSealNo1LL);
		scanSealNo2LL = (LinearLayout) getView(R.id.scanSealNo2LL);
		addTallyingDetailBtn = (Button) getView(R.id.addTallyingDetailBtn);
		
		picGV = (GridView) findViewById(R.id.picGV);
		picGV.setOnItemClickListener(new PicItemClickListener());
		picGV.setOnItemLongClickListener(new PicItemLongClickListener());
		
		setEditInputMethod();
	}
	
	/**
	 * 设置输入小写能转变成大写
	 */
	private void setEditInputMethod() {
		// A TransformationMethod only changes how text is shown, which is why
		// validateSubmitTallying still upper-cases the values it stores.
		EditTextInputLowerToUpper lowerToUpper = new EditTextInputLowerToUpper();
		containerNoEt.setTransformationMethod(lowerToUpper);		
		sealNo1Et.setTransformationMethod(lowerToUpper);
		sealNo2Et.setTransformationMethod(lowerToUpper);
	}

	private void initMonitor() {
		ClickListener listenner = new ClickListener();
		Button leftBtn = (Button) getView(R.id.left_btn);
		leftBtn.setOnClickListener(listenner);
		submitBtn.setOnClickListener(listenner);
		beforeTallyingIv.setOnClickListener(listenner);
		afterTallyingIv.setOnClickListener(listenner);
		addTallyingDetailBtn.setOnClickListener(listenner);
		scanSealNo1LL.setOnClickListener(listenner);
		scanSealNo2LL.setOnClickListener(listenner);
		videoBtn.setOnClickListener(listenner);
		getView(R.id.locationLL).setOnClickListener(listenner);
		
		MyItemClick myItemClick = new MyItemClick();
		MyItemLongClick myItemLongClick = new MyItemLongClick();
		tallyingDetailLv.setOnItemClickListener(myItemClick);
		tallyingDetailLv.setOnItemLongClickListener(myItemLongClick);
	}

	private void initData() {
		uploadedFileIds = new ArrayList<String>();
		tallyingDetailIds = new ArrayList<String>();
		detailList = new ArrayList<TallyingDetail>();
		initTallying();
		tallyingDetailAdapter = new TallyingDetailAdapter(this, detailList);
		tallyingDetailLv.setAdapter(tallyingDetailAdapter);
		updateDetailList();
		getMyLocation();
	}
	
	private void getMyLocation() {
		// Kept disabled until the location callback answers, so the job cannot be submitted
		// mid-lookup.
		submitBtn.setEnabled(false);
		
		isLocating = true;
		locationET.setText("定位中...");
		locationET.setTextColor(getResources().getColor(R.color.blue_2685c9));
		
		if (mBLocationManager == null) {			
			mBLocationManager = BMapUtil.createBLocationManager(getApplicationContext());
		}
		BMapUtil.locateWithGeoResult(mBLocationManager, locateWithGeoCallback);
	}

	private void setLocationInfo(BDLocation location) {
		locationAddress = location.getAddrStr();
		longitude = location.getLongitude();
		latitude = location.getLatitude();
	}
	
	private PoiInfo getMyLocationInfo() {
		// Only the address is set; with no name, the dialog row shows the address alone.
		PoiInfo locationInfo = new PoiInfo();
		locationInfo.address = locationAddress;
		return locationInfo;
	}
	
	private List<PoiInfo> getOnlyMyLocationPoiList() {
		List<PoiInfo> poiInfos = new ArrayList<PoiInfo>();
		poiInfos.add(0, getMyLocationInfo());
		return poiInfos;
	}

	private void processLocationFailed() {
		locationET.setText("定位失败");
		// The failure text and zero coordinates become the stored values if the user submits
		// without a new fix.
		locationAddress = "定位失败";
		longitude = 0;
		latitude = 0;
		isLocating = false;
	}
	
	private void showLocationSuggesstionsDialog(List<PoiInfo> poiInfos) {
		final Dialog dialog = CustomDialogUtil.getSimpleTextLVDialog(
				this, "选择所在位置");
		// Outside taps cannot close the dialog; a cancel, such as the back key, counts as a failed
		// lookup.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				processLocationFailed();
			}
		});
		
		ListView lv = (ListView) dialog
				.findViewById(R.id.simpleTextLV);
		// Each row is the address followed by the name when one is present, so address "A" and
		// name "B" give "AB".
		final String[] addressArr = new String[poiInfos.size()];
		for (int i = 0; i < poiInfos.size(); i++) {
			addressArr[i] = poiInfos.get(i).address;
			String name = poiInfos.get(i).name;
			if (!TextUtils.isEmpty(name)) {
				addressArr[i] += name;
			}
		}
		lv.setAdapter(new SimpleTextAdapter(this, addressArr));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialog.dismiss();
				// Restores the normal text color after the blue "locating" state.
				locationET.setTextColor(getResources().getColor(R.color.black_3d3d3d));
				locationET.setText(addressArr[position]);
				submitBtn.setEnabled(true);
				isLocating = false;
			}
		});
		// Any exception from show is caught and printed, not thrown.
		try {			
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initTallying() {
		jobId = getIntent().getStringExtra("jobId");

		// Reuses the saved draft for this job, or inserts an empty one so later updates have a row
		// to change.
		tallying = TallyingTable.query(jobId);
		if (tallying == null) {
			tallying = new Tallying(jobId);
			TallyingTable.insert(tallying);
		}
		
		// If no temp path can be made, the screen closes through noSDCardExist and the fields
		// below are not filled.
		try {			
			tempFile = new File(FilePathUtil.getTempImageFilePath());
		} catch (Exception e) {
			e.printStackTrace();
			noSDCardExist();
			return;
		}
		
		locationET.setText(tallying.tallyAddress);
		containerNoEt.setText(tallying.containerNo);
		sealNo1Et.setText(tallying.sealNo1);
		sealNo2Et.setText(tallying.sealNo2);

		// A restored path marks the photo as taken, so a tap previews it instead of opening the
		// camera.
		if (!TextUtils.isEmpty(tallying.beforeTallyPic)) {
			isTakePhoBef = true;
			beforeTallyPicFile = new File(tallying.beforeTallyPic);
			beforeTallyingIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			beforeTallyingIv.setImageURI(Uri.fromFile(beforeTallyPicFile));
		}

		if (!TextUtils.isEmpty(tallying.afterTallyPic)) {
			isTakePhoAft = true;
			afterTallyPicFile = new File(tallying.afterTallyPic);
			afterTallyingIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			afterTallyingIv.setImageURI(Uri.fromFile(afterTallyPicFile));
		}
		
		initPicGV();
	}
	
	private void initPicGV() {
		// 初始化除两张集装箱照片外的其它照片
		extraPicFileList = new ArrayList<File>();
		// The add slot goes in first; each saved path is inserted at its index in front of it, so
		// paths [a, b] give [null], then [a, null], then [a, b, null].
		extraPicFileList.add(null);
		if (tallying.extraPicPaths != null) {
			for (int i = 0; i < tallying.extraPicPaths.size(); i++) {				
				extraPicFileList.add(i, new File(tallying.extraPicPaths.get(i)));
			}
		}
		picGVAdapter = new PicGridViewAdapter(this, extraPicFileList);
		picGV.setAdapter(picGVAdapter);
	}
	
	public void updateDetailList() {
		// detailList is the adapter's copy of tallying.tallyingDetails and is refilled whole on
		// each change; the else branch makes sure the source list exists before onActivityResult
		// adds to it.
		detailList.clear();
		if (tallying.tallyingDetails != null) {
			detailList.addAll(tallying.tallyingDetails);
		} else {
			tallying.tallyingDetails = new ArrayList<TallyingDetail>();
		}
		tallyingDetailAdapter.notifyDataSetChanged();
		// Called after every refill, so the measurement sees the new rows.
		DisplayUtil.measureLVHeight(tallyingDetailLv);
	}

	private void noSDCardExist() {
		ToastUtil.showToast(
				getResources().getString(R.string.no_sd_card),
				Toast.LENGTH_LONG);
		finish();
	}

	/**
	 * @return 实际的照片个数（除两张分别为卸货前和卸货后集装箱照片外的其它照片）
	 */
	private int getPicsRealCount() {
		// Subtracts the trailing null add slot.
		return extraPicFileList.size() - 1;
	}

	private void showDeleteDialog() {
		if (deletePicDialog == null) {
			deletePicDialog = new QueRenDialog(this);
			deletePicDialog.setTitleText("删除提示");
			deletePicDialog.setContentText("确定删除该照片？");
			deletePicDialog
					.setButtonFuntion(new QueRenDialog.QuerenInterface() {

						@Override
						public void button2function() {
							deletePicDialog.dismiss();
						}

						@Override
						public void button1function() {
							deletePicDialog.dismiss();
							// Reads currPicPosition when the button is pressed, since the dialog
							// is built once; the long-press listener only opens it for real
							// photos, so the add slot is never removed.
							File file = extraPicFileList.remove(currPicPosition);
							file.delete();
							updateTallyingExtraPics();
						}
					});
		}
		if (!deletePicDialog.isShowing()) {
			deletePicDialog.show();
		}
	}

	private void startPreview(File photoFile) {
		Intent intent = new Intent(this, Act_ImagePreview.class);
		intent.putExtra("photoFile", photoFile);
		// The preview returns a replacement file as "newPhoto", which onActivityResult handles
		// under request code 1.
		startActivityForResult(intent, 1);
	}

	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The old temp file is removed so the camera writes a fresh one; the result comes back
		// under request code 0.
		if (tempFile.exists() && tempFile.isFile()) {
			tempFile.delete();
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		startActivityForResult(intent, 0);
	}
	
	public boolean validateSubmitTallying() {
		// Checks run in order: container number, seal 1, at least one detail, before photo, after
		// photo; the first failure shakes its view and returns false. Seal 2 may be empty.
		String containerNoStr = containerNoEt.getText().toString().trim().toUpperCase(Locale.SIMPLIFIED_CHINESE);
		if (TextUtils.isEmpty(containerNoStr)) {
			containerNoEt.requestFocus();
			AnimShakeUtil.shake(containerNoEt);
			return false;
		}
		
		String sealNo1Str = sealNo1Et.getText().toString().trim().toUpperCase(Locale.SIMPLIFIED_CHINESE);
		if (TextUtils.isEmpty(sealNo1Str)) {
			AnimShakeUtil.shake(sealNo1Et);
			return false;
		}
		
		// 封号2可以不输入
		String sealNo2Str = sealNo2Et.getText().toString().trim().toUpperCase(Locale.SIMPLIFIED_CHINESE);
		
		if (detailList.size() == 0) {
			Toast.makeText(this, "请录入理货详细信息", Toast.LENGTH_LONG).show();
			AnimShakeUtil.shake(addTallyingDetailBtn);
			return false;
		}
		
		if (!isTakePhoBef) {
			AnimShakeUtil.shake(beforeTallyingIv);
			return false;
		}
		
		if (!isTakePhoAft) {
			AnimShakeUtil.shake(afterTallyingIv);
			return false;
		}
		
		// The stored address is locationAddress from the last fix or the failure text; the row
		// picked in the suggestions dialog only changes locationET.
		tallying.tallyAddress = locationAddress;
		tallying.tallyLatitude = latitude;
		tallying.tallyLongitude = longitude;
		tallying.containerNo = containerNoStr;
		tallying.sealNo1 = sealNo1Str;
		tallying.sealNo2 = sealNo2Str;
		TallyingTable.update(tallying);
		
		return true;
	}
	
	private void preSubmitTallying() {
		if (validateSubmitTallying()) {
			// Cleared so the detail chain starts again at index 0.
			tallyingDetailIds.clear();
			submitTallyingDetailIfNeed();
		}
	}

	private void submitTallyingDetailIfNeed() {
		// The size of tallyingDetailIds is the index of the next detail, and the flag is added
		// before the request so the index moves on; with two details, calls send detail 0, then
		// detail 1, then take the else branch.
		if (tallyingDetailIds.size() < detailList.size()) {
			TallyingDetail item = detailList.get(tallyingDetailIds.size());
			curUploadTallyingDetail = item;
			tallyingDetailIds.add(item.associateFlag);
			// Cleared so the cargo photo index restarts at 0 for this detail.
			uploadedFileIds.clear();
			submitTallyingDetailOrPics(item);
		} else {
			uploadedFileIds.clear();
			submitTallyingOrPics();
		}
	}
	
	private void submitTallyingDetailOrPics(TallyingDetail item) {
		// A detail with no cargo photos goes straight to addTallyingDetail; otherwise photos go
		// one per call until every id is collected.
		if (uploadedFileIds.size() < item.cargoPics.size()) {
			submitTallyingDetailPic(new File(item.cargoPics.get(uploadedFileIds.size())));
		} else {
			RequestHttp.addTallyingDetail(defaultCallbackHandler, item,
					uploadedFileIds);
		}
	}

	private void submitTallyingDetailPic(File cargoPicFile) {
		// Makes the upload success handler continue this detail's photos.
		isUploadTallyingDetailPic = true;
		RequestHttp.uploadFile(defaultCallbackHandler, ActionConfig.Action.ADD_TALLYING_DETAIL.getName(), cargoPicFile);
	}

	private void submitTallyingOrPics() {
		// The after photo plus the extra photos; the before photo is not uploaded here but passed
		// as a file to addTallying. With two extra photos the size is 3: index 0 is the after
		// photo, and 1 and 2 map to extra photos 0 and 1.
		int tallyingPicsSize = getPicsRealCount() + 1;
		if (uploadedFileIds.size() < tallyingPicsSize) {
			isUploadTallyingDetailPic = false;
			int position = uploadedFileIds.size();
			File uploadFile = null;
			if (position == 0) {
				uploadFile = afterTallyPicFile;
			} else {
				position --;
				uploadFile = extraPicFileList.get(position);
			}
			RequestHttp.uploadFile(defaultCallbackHandler, ActionConfig.Action.ADD_TALLYING.getName(),
					uploadFile);
		} else {
			RequestHttp
					.addTallying(defaultCallbackHandler, tallying.jobId,
							tallying.containerNo, tallying.sealNo1,
							tallying.sealNo2, tallying.tallyAddress, 
							tallying.tallyLatitude, tallying.tallyLongitude,
							beforeTallyPicFile, uploadedFileIds, 
							tallyingDetailIds);
		}
	}
	
	@Override
	public void onRequestStarted(int functionId) {
		submitBtn.setEnabled(false);
		// The detail count includes the detail being sent, since its flag is added before the
		// request, so the first of three shows [1/3].
		if (functionId == 29) {
			showLoadingDialog("正在提交理货清单[" + tallyingDetailIds.size() + "/" + detailList.size() + "]");
		} else if (functionId == 28){
			showLoadingDialog("正在提交理货操作");
		}
	}
	
	@Override
	public void onRequestAbsolutelyCompleted(int functionId) {
		// Re-enabled once any request finishes, whatever the outcome.
		submitBtn.setEnabled(true);
	}
	
	@Override
	public void onFinishedSucceed(int what, Object msgObj) {
		switch (what) {
		// 上传理货照片
		case 18:
			// Each upload returns one file id; the flag decides which chain gets the next step.
			uploadedFileIds.add((String) msgObj);
			if (isUploadTallyingDetailPic) {
				submitTallyingDetailOrPics(curUploadTallyingDetail);
			} else {
				submitTallyingOrPics();
			}
			break;
		// 添加理货详细
		case 29:
			// The detail was accepted, so the next detail, or the tallying photos, follow.
			submitTallyingDetailIfNeed();
			break;
		// 添加理货
		case 28:
			// Final step of the chain; it is also reached without a request from addFailedRequest.
			ToastUtil.showToast("理货成功！", Toast.LENGTH_SHORT);
			notifyUpdateTallying();
			break;
		}
	}
	
	private void notifyUpdateTallying() {
		// Local copies are removed only after a live submit; a cached submit still needs the row
		// and photo files.
		if (!isRequestCache) {
			TallyingTable.delete(jobId);
			FilePathUtil.deleteFile(beforeTallyPicFile);
			FilePathUtil.deleteFile(afterTallyPicFile);
			deleteTallyingExtraPics();
			for (int i = 0; i < detailList.size(); i++) {
				deleteTallyingDetailCargoPics(detailList.get(i).cargoPics);
			}
		}
		setResult(RESULT_OK);
		finish();
	}
	
	private void deleteTallyingExtraPics() {
		// Stops before the trailing null slot.
		for (int i = 0; i < getPicsRealCount(); i++) {
			FilePathUtil.deleteFile(extraPicFileList.get(i));
		}
	}
	
	private void deleteTallyingDetailCargoPics(ArrayList<String> cargoPics) {
		if (cargoPics != null) {
			for (int picPathIndex = 0; picPathIndex < cargoPics.size(); picPathIndex++) {				
				FilePathUtil.deleteFile(cargoPics.get(picPathIndex));
			}
		}
	}
	
	@Override
	protected void onRequestErrored(int functionId) {
		// All three failure hooks end by offering to cache the job.
		super.onRequestErrored(functionId);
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
	
	private void showSaveDialog() {
		// The dialog is only offered when CacheUtils.needCache() is true; otherwise a failure just
		// leaves the screen as it is.
		if (CacheUtils.needCache()) {
			if (saveDialog == null) {
				saveDialog = new QueRenDialog(this);
				saveDialog.setTitleText("失败提示");
				saveDialog.setContentText("提交失败！是否要继续完成该操作，稍候再提交？");
				saveDialog
						.setButtonFuntion(new QueRenDialog.QuerenInterface() {

							@Override
							public void button2function() {
								saveDialog.dismiss();
							}

							@Override
							public void button1function() {
								saveDialog.dismiss();
								addFailedRequest();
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
		// Set first so that notifyUpdateTallying, called below, keeps the files.
		isRequestCache = true;
		ArrayList<String> associateFlagList = new ArrayList<String>();
		// Each detail is cached as a function 29 request with its cargo photo paths, to be
		// uploaded later, and no ids.
		for (int i = 0; i < tallying.tallyingDetails.size(); i++) {
			TallyingDetail item = tallying.tallyingDetails.get(i);
			String[] cargoPics = new String[item.cargoPics.size()];
			item.cargoPics.toArray(cargoPics);
			RequestCacheTable.add(new RequestCache(29,
					RequestHttp.getAddTallyingDetailParams(item, null), null, cargoPics));
			associateFlagList.add(item.associateFlag);
		}
		// The associate flags follow the same list order the live chain uses for
		// tallyingDetailIds.
		String requestParams = RequestHttp.getTallyingParams(tallying.jobId,
				tallying.containerNo, tallying.sealNo1,
				tallying.sealNo2, tallying.tallyAddress, 
				tallying.tallyLatitude, tallying.tallyLongitude,
				null, associateFlagList);
		// As in the live chain, the before photo goes with the request itself, and the other files
		// list the after photo first and then the extra photos.
		String requestFilePath = beforeTallyPicFile.getAbsolutePath();
		String[] files = new String[getPicsRealCount() + 1];
		for (int i = 0; i < files.length; i++) {
			if (i == 0) {
				files[i] = afterTallyPicFile.getAbsolutePath();
			} else {
				files[i] = extraPicFileList.get(i - 1).getAbsolutePath();
			}
		}
		RequestCacheTable.add(new RequestCache(28,
				requestParams, requestFilePath, files));
		// Reuses the success path: toast, result OK and finish, with the local files kept because
		// isRequestCache is set.
		onFinishedSucceed(28, null);
		// finish() does not stop this method, so the event is still posted.
		notifyUpdateJobRequestCaches();
	}
	
	private void notifyUpdateJobRequestCaches() {
		EventBus.getDefault().post(true, "UPDATE_JOB_REQUEST_CACHE");
	}
	
	/**
	 * 启动二维码Act
	 */
	private void openZxingAct() {
		// The scan result comes back under request code 6.
		Intent openCameraIntent = new Intent(this, CaptureActivity.class);
		startActivityForResult(openCameraIntent, 6);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, so a cancelled camera or scan changes nothing; super
		// is called in every case.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 请求二维码
			case 6:
				if (data != null) {
					String sealNo = data.getStringExtra("result");
					// The scanned text fills the seal field whose scan row was tapped, with the
					// cursor placed at its end.
					if (isScanSealNo1) {						
						sealNo1Et.setText(sealNo);
						sealNo1Et.setSelection(sealNo.length());
					} else {						
						sealNo2Et.setText(sealNo);
						sealNo2Et.setSelection(sealNo.length());
					}
				}
				break;
			case 1:
				if (data != null
						&& data.getSerializableExtra("newPhoto") != null) {
					// A preview can return a replacement photo; it replaces the before or after
					// photo, or the extra photo at currPicPosition, and the change is saved.
					if (currentOperatePic == 1) {
						beforeTallyPicFile = (File) data
								.getSerializableExtra("newPhoto");
						beforeTallyingIv.setImageURI(Uri
								.fromFile(beforeTallyPicFile));
						tallying.beforeTallyPic = beforeTallyPicFile
								.getAbsolutePath();
						TallyingTable.update(tallying);
					} else if (currentOperatePic == 2) {
						afterTallyPicFile = (File) data
								.getSerializableExtra("newPhoto");
						afterTallyingIv.setImageURI(Uri
								.fromFile(afterTallyPicFile));
						tallying.afterTallyPic = afterTallyPicFile
								.getAbsolutePath();
						TallyingTable.update(tallying);
					} else {
						extraPicFileList.set(currPicPosition, (File) data.getSerializableExtra("newPhoto"));
						updateTallyingExtraPics();
					}
				}
				break;
			// 拍照完成
			case 0:
				// Must run first, because it sets the file fields read below. Without a
				// compressed photo nothing is marked as taken or added.
				if (!saveImageToUploadPath()) {
					break;
				}
				// Before and after photos overwrite their single slot; an extra photo is added as
				// a new entry.
				if (currentOperatePic == 1) {
					isTakePhoBef = true;
					beforeTallyingIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					beforeTallyingIv.setImageURI(Uri.fromFile(beforeTallyPicFile));
					// update TallyingTable
					tallying.beforeTallyPic = beforeTallyPicFile.getAbsolutePath();
					TallyingTable.update(tallying);
				} else if (currentOperatePic == 2) {
					isTakePhoAft = true;
					afterTallyingIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					afterTallyingIv.setImageURI(Uri.fromFile(afterTallyPicFile));
					tallying.afterTallyPic = afterTallyPicFile.getAbsolutePath();
					TallyingTable.update(tallying);
				} else {
					// The newest extra photo goes to the front, so the null add slot stays last.
					extraPicFileList.add(0, currPhotoFile);
					updateTallyingExtraPics();
				}
				break;
			// 添加理货详细
			case 9:
				if (data != null
						&& data.getSerializableExtra(TallyingDetail.class.getSimpleName()) != null) {
					TallyingDetail tallyingDetail = (TallyingDetail) data
							.getSerializableExtra(TallyingDetail.class.getSimpleName());
					// -1 comes from the add button, so the new detail is put first; any other
					// value replaces the edited row.
					if (curTallyingDetailPosition >= 0) {
						tallying.tallyingDetails.set(curTallyingDetailPosition, tallyingDetail);
					} else {
						tallying.tallyingDetails.add(0, tallyingDetail);
					}
					TallyingTable.update(tallying);
					updateDetailList();
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void updateTallyingExtraPics() {
		// Rebuilds the saved paths from the real entries in grid order; called after every add,
		// replace or delete.
		ArrayList<String> extraPicPaths = new ArrayList<String>();
		for (int i = 0; i < getPicsRealCount(); i++) {
			extraPicPaths.add(i, extraPicFileList.get(i).getAbsolutePath());
		} 
		tallying.extraPicPaths = extraPicPaths;
		picGVAdapter.notifyDataSetChanged();
		TallyingTable.update(tallying);
	}
	
	/**
	 * 把temp文件压缩后保存到上传目录
	 */
	private boolean saveImageToUploadPath() {
		// Files are named by the current time in milliseconds plus ".jpeg"; if no upload path
		// exists, the screen closes and false is returned. The compressed file goes into the field
		// that matches currentOperatePic, and a null result returns false.
		String toPath = "";
		try {
			toPath = FilePathUtil.getUploadPath() + System.currentTimeMillis()
					+ ".jpeg";
		} catch (Exception e) {
			noSDCardExist();
			return false;
		}
		if (currentOperatePic == 1) {
			beforeTallyPicFile = ImageCompressUtil
					.compressAndCopyImageFile(tempFile.getAbsolutePath()
							, toPath, 80);
			return beforeTallyPicFile != null;
		} else if (currentOperatePic == 2) {
			afterTallyPicFile = ImageCompressUtil
					.compressAndCopyImageFile(tempFile.getAbsolutePath()
							, toPath, 80);
			return afterTallyPicFile != null;
		} else {
			currPhotoFile = ImageCompressUtil
					.compressAndCopyImageFile(tempFile.getAbsolutePath(), toPath, 80);
			return currPhotoFile != null;
		}
	}
	
	private void intent2TallyingDetailAct(int position) {
		// Only an existing row is passed to the detail screen; for -1 it opens empty.
		curTallyingDetailPosition = position;
		Intent intent = new Intent(this, Act_TallyingDetail.class);
		if (curTallyingDetailPosition >= 0) {
			intent.putExtra(TallyingDetail.class.getSimpleName(), 
					detailList.get(position));			
		}
		startActivityForResult(intent, 9);
	}

	@Override
	protected void onDestroy() {
		// The camera temp file lasts only as long as this screen.
		FilePathUtil.deleteFile(tempFile);
		super.onDestroy();
	}


	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_btn:
				finish();
				break;
			case R.id.afterTallyIV:
				// Each container photo previews if it was taken and opens the camera if not;
				// currentOperatePic is set first so the result updates the right slot.
				currentOperatePic = 2;
				if (isTakePhoAft) {
					startPreview(afterTallyPicFile);
				} else {
					takePhoto();
				}
				break;
			case R.id.beforeTallyIV:
				currentOperatePic = 1;
				if (isTakePhoBef) {
					startPreview(beforeTallyPicFile);
				} else {
					takePhoto();
				}
				break;
			case R.id.addTallyingDetailBtn:
				intent2TallyingDetailAct(-1);
				break;
			case R.id.scanSealNo1LL:
				isScanSealNo1 = true;
				openZxingAct();
				break;
			case R.id.scanSealNo2LL:
				isScanSealNo1 = false;
				openZxingAct();
				break;
			case R.id.videoBtn:
				Act_SubmitTallying.intent2Page(Act_SubmitTallying.this, Act_Video.class, false);
				break;
			case R.id.locationLL:
				// Ignored while a lookup is running.
				if (!isLocating) {						
					getMyLocation();
				}
				break;
			case R.id.submitBtn:
				preSubmitTallying();
				break;
			default:
				break;
			}
		}
	}

	class MyItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			intent2TallyingDetailAct(position);
		}
	}

	class MyItemLongClick implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent,
				View view, int position, long id) {
			// Kept in a field because the dialog is built once and its confirm button reads the
			// position at click time.
			deleteDetailPosition = position;
			if (deleteDialog == null) {
				deleteDialog = new QueRenDialog(Act_SubmitTallying.this);
				deleteDialog.setTitleText("删除提示");
				deleteDialog.setContentText("删除货物信息？");
				deleteDialog
						.setButtonFuntion(new QueRenDialog.QuerenInterface() {

							@Override
							public void button2function() {
								deleteDialog.dismiss();
							}

							@Override
							public void button1function() {
								deleteDialog.dismiss();
								// detailList still holds the old rows until updateDetailList runs,
								// so get(deleteDetailPosition) still finds the removed detail's
								// cargo photos; refreshing first would delete another detail's
								// photos.
								tallying.tallyingDetails.remove(deleteDetailPosition);
								TallyingTable.update(tallying);
								deleteTallyingDetailCargoPics(detailList.get(deleteDetailPosition).cargoPics);
								updateDetailList();
								ToastUtil.showToast("删除成功", Toast.LENGTH_LONG);
							}
						});
			}
			if (!deleteDialog.isShowing()) {
				deleteDialog.show();
			}
			return true;
		}
	}

	private class PicItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			currPicPosition = position;
			// The last index is the add slot and equals the real photo count: with 3 photos the
			// size is 4, so tapping index 3 opens the camera, and at 8 photos it shows the limit
			// toast.
			int lastPosition = extraPicFileList.size() - 1;
			if (position == lastPosition) {
				if (lastPosition == MAX_PICS_COUNT) {
					ToastUtil.showToast("最多只能拍摄" + MAX_PICS_COUNT + "张照片",
							Toast.LENGTH_SHORT);
				} else {
					currentOperatePic = 3;
					takePhoto();
				}
			} else {
				currentOperatePic = 3;
				startPreview(extraPicFileList.get(position));
			}
		}

	}
	
	private class PicItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			currPicPosition = position;
			// Only real photos can be deleted; a long press on the add slot does nothing, but the
			// event is still consumed.
			if (position < getPicsRealCount()) {				
				showDeleteDialog();
			}
			return true;
		}
	}
}
