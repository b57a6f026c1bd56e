/*
 * Collects a receipt number, receipt type, optional verification code and up to eight photos
 * (camera shots or a signature image), then submits the sign-off for the job passed in the intent.
 * picFileList holds the photo files followed by a trailing null that stands for the add tile, and
 * fileIds holds server ids for its first fileIds.size() photos in the same order. Submitting
 * uploads one photo at a time: each upload success appends an id and calls uploadOrSubmit again
 * until the counts match, and then the sign request is sent. If an upload or the sign request
 * fails, the user may store it in RequestCacheTable with local photo paths; that is treated as
 * success and announced over EventBus. onDestroy keeps the photo files only when such a cache
 * entry was made.
 */
package com.garlerel.zjjk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garlerel.eventbus.EventBus;
import com.garlerel.eventbus.Subscriber;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.adapter.PicGridViewAdapter;
import com.garlerel.zjjk.adapter.SimpleTextAdapter;
import com.garlerel.zjjk.bean.Job;
import com.garlerel.zjjk.bean.RequestCache;
import com.garlerel.zjjk.db.RequestCacheTable;
import com.garlerel.zjjk.network.ActionConfig;
import com.garlerel.zjjk.network.RequestHttp;
import com.garlerel.zjjk.util.AnimShakeUtil;
import com.garlerel.zjjk.util.CacheUtils;
import com.garlerel.zjjk.util.CustomDialogUtil;
import com.garlerel.zjjk.util.DataUtil;
import com.garlerel.zjjk.util.FilePathUtil;
import com.garlerel.zjjk.util.ImageCompressUtil;
import com.garlerel.zjjk.util.Logger;
import com.garlerel.zjjk.util.ToastUtil;
import com.garlerel.zjjk.view.QueRenDialog;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Act_SubmitReceipt extends Act_Base
{
	private EditText receiptNoET, verificationCodeET;
	private LinearLayout signatrueLL, submitLL, receiptTypeLL, receiptBarcodeLL;
	private TextView receiptTypeTV;
	private String[] receiptTypesArr;
	private ImageView receiptBarcodeIV;
	private GridView picGV;
	
	private TextView validateSignCodeTV;
	private PicGridViewAdapter picGVAdapter;
	/**
	 * Photo files in display order, with a null last entry for the add tile, so the real photo
	 * count is size minus one.
	 */
	private List<File> picFileList;
	/**
	 * Read from the "job" intent extra; its jobId, billNo and containerNo feed every request this
	 * screen sends.
	 */
	private Job curJob;
	private QueRenDialog saveDialog;
	private QueRenDialog deleteDialog;
	//记录当前点击的图片所在位置
	private int currPicPosition;
	/**
	 * Checked when the add tile is tapped and when a signature arrives; the tap check compares the
	 * placeholder index, which equals the real photo count.
	 */
	private final int MAX_PICS_COUNT = 8;
	/**
	 * The last compressed file made by a save helper or returned by the preview screen; the caller
	 * inserts or sets it in the list right after.
	 */
	private File currPhotoFile;
	
	/**
	 * Camera output target, deleted before each capture and again in onDestroy.
	 */
	private File tempFile;
	
	/**
	 * Set once a failed request has been stored; onDestroy then keeps the photo files because the
	 * stored request refers to their paths.
	 */
	private boolean isRequestCached;
	
	/**已上传的文件id*/
	private ArrayList<String> fileIds;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	private File signatrueFile;//电子签名文件

	/**
	 * Built on first use and reused for later taps.
	 */
	private Dialog selectReceiptTypeDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// initHttpCallbackHandler runs before initData, which sends the first request through
		// defaultCallbackHandler, and the views must exist before initData fills them or finishes
		// the screen.
		setContentView(R.layout.act_submit_receipt);
		initHttpCallbackHandler();
		initView();
		initMonitor();
		initData();
	}
	

	private void initView()
	{
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_tv)).setText("签收回单");
		
		receiptNoET = (EditText)findViewById(R.id.receiptNoET);
		verificationCodeET = (EditText)findViewById(R.id.verificationCodeET);
		
		submitLL = (LinearLayout)findViewById(R.id.submitLL);
		signatrueLL = (LinearLayout)findViewById(R.id.signatrueLL);
		
		// No request code is used here; the signature image comes back through the
		// SIGNATURE_PIC_PATH subscriber below.
		signatrueLL.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(Act_SubmitReceipt.this, Act_Signature.class);
				startActivity(intent);
			}
		});
		
		receiptTypeLL = (LinearLayout)findViewById(R.id.receiptTypeLL);
		receiptTypeTV = (TextView)findViewById(R.id.receiptTypeTV);
		//默认为物流回单
		receiptTypeTV.setText("物流回单");
		// The default text is the second entry of receiptTypesArr.
		receiptBarcodeLL = (LinearLayout)findViewById(R.id.receiptBarcodeLL);
		receiptBarcodeIV = (ImageView)findViewById(R.id.receiptBarcodeIV);
		picGV = (GridView)findViewById(R.id.picGV);
		
		validateSignCodeTV = (TextView)findViewById(R.id.validateSignCodeTV);
		validateSignCodeTV.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only emptiness is checked here; the server's verdict arrives as id 33 in
				// onFinishedSucceed, and the error handlers skip the save dialog for that id.
				if(verificationCodeET.getEditableText().toString().isEmpty())
				{
					ToastUtil.showToast("请输入验证码", Toast.LENGTH_LONG);
				}
				else
				{
					RequestHttp.validateSignCode(defaultCallbackHandler, curJob.billNo, curJob.containerNo, verificationCodeET.getEditableText().toString());
				}
			}
		});
	}
	
	private void initData()
	{
		curJob = (Job)this.getIntent().getSerializableExtra("job");
		if(curJob == null)
		{
			ToastUtil.showToast("数据出错", Toast.LENGTH_LONG);
			finish();
		}
		else			
		{
			// getTempImageFilePath throws when storage is unavailable; the screen is then closed
			// before the photo list is built.
			try
			{
				tempFile = new File(FilePathUtil.getTempImageFilePath());
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				noSDCardExist();
				return;
			}
			initReceiptTypes();
			//图片显示列表
			initPicGV();
			// Fetches the receipt number up front; a non-empty result fills receiptNoET in
			// onFinishedSucceed case 32.
			RequestHttp.getReceiptBarcode(defaultCallbackHandler, curJob.jobId);
		}
	}
	
	private void initPicGV()
	{
		picFileList = new ArrayList<File>();
		fileIds = new ArrayList<String>();
		// The null placeholder keeps the add tile last and makes getPicsRealCount equal size minus
		// one.
		picFileList.add(null);
		picGVAdapter = new PicGridViewAdapter(Act_SubmitReceipt.this, picFileList);
		picGV.setAdapter(picGVAdapter);
	}
	
	private void initReceiptTypes()
	{
		receiptTypesArr = new String[]{"客户回单", "物流回单"};
	}
	
	private void noSDCardExist()
	{
		ToastUtil.showToast(getResources().getString(R.string.no_sd_card), Toast.LENGTH_LONG);
		finish();
	}
	
	private void initMonitor()
	{
		ClickListener clickListener = new ClickListener();
		findViewById(R.id.left_btn).setOnClickListener(clickListener);
		submitLL.setOnClickListener(clickListener);
		
		receiptTypeLL.setOnClickListener(clickListener);
		picGV.setOnItemClickListener(new PicItemClickListener());
		picGV.setOnItemLongClickListener(new PicItemLongClickListener());
	}
	
	private void showDeleteDialog()
	{
		if(deleteDialog == null)
		{
			deleteDialog = new QueRenDialog(this);
			deleteDialog.setTitleText("删除提示");
			deleteDialog.setContentText("确定删除该照片？");
			deleteDialog.setButtonFuntion(new QueRenDialog.QuerenInterface()
			{
				@Override
				public void button1function()
				{
					deleteDialog.dismiss();
					// currPicPosition comes from a long press on a real photo. Removing its id too
					// keeps fileIds aligned with the first photos: with three photos and two ids,
					// deleting index 0 leaves two photos and the one id that belongs to the new
					// index 0.
					File file = picFileList.remove(currPicPosition);
					file.delete();
					if(currPicPosition < fileIds.size())
					{
						fileIds.remove(currPicPosition);
					}
					picGVAdapter.notifyDataSetChanged();
				}

				@Override
				public void button2function()
				{
					deleteDialog.dismiss();
				}
			});
		}
		
		if(!deleteDialog.isShowing())
		{
			deleteDialog.show();
		}
	}
	
	private void showSelectReceiptTypeDialog()
	{
		if(selectReceiptTypeDialog == null)
		{
			selectReceiptTypeDialog = CustomDialogUtil.getSimpleTextLVDialog(this, "选择回单类型");
			ListView lv = (ListView)selectReceiptTypeDialog.findViewById(R.id.simpleTextLV);
			lv.setAdapter(new SimpleTextAdapter(this, receiptTypesArr));
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// The chosen text is later sent as the receipt type and checked by preSubmit.
					receiptTypeTV.setText(receiptTypesArr[position]);
					selectReceiptTypeDialog.dismiss();
				}
			});
		}
		
		if(!selectReceiptTypeDialog.isShowing())
		{
			try
			{
				selectReceiptTypeDialog.show();
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private void openZxingAct()
	{
		Intent openCameraIntent = new Intent(Act_SubmitReceipt.this,
				CaptureActivity.class);
		// Request code 6; onActivityResult copies the "result" extra into the receipt number
		// field.
		startActivityForResult(openCameraIntent, 6);
	}
	
	/**
	 * 获取当前实际的照片数
	 */
	private int getPicsRealCount()
	{
		//最后一个为添加按钮，不算在内
		return picFileList.size() - 1;
	}
	
	/**
	 * 提交前验证数据，通过后上传照片或提交，否则提示警告
	 */
	private void preSubmit()
	{
		// Checks run in order type, number, at least one photo; the first failure shows a toast,
		// shakes its view and stops.
		String receiptNo = receiptNoET.getText().toString().trim();
		String receiptType = receiptTypeTV.getText().toString().trim();
		
		if(TextUtils.isEmpty(receiptType))
		{
			ToastUtil.showToast("请选择回单类型", Toast.LENGTH_SHORT);
			AnimShakeUtil.shake(receiptTypeTV);
		}
		else if(TextUtils.isEmpty(receiptNo))
		{
			ToastUtil.showToast("请选择签收单号", Toast.LENGTH_SHORT);
			AnimShakeUtil.shake(receiptNoET);
		}
		else if(getPicsRealCount() < 1)
		{
			ToastUtil.showToast("请至少拍摄一张照片", Toast.LENGTH_SHORT);
			AnimShakeUtil.shake(picGV);
		}
		else
		{
			uploadOrSubmit();
		}
	}
	
	/**
	 * 上传文件或提交数据
	 */
	private void uploadOrSubmit()
	{
		// Equal counts mean every real photo has an id. With three photos and one id, uploadFile
		// sends picFileList.get(1) instead.
		if(fileIds.size() == getPicsRealCount())
		{
			submitSignReceipt();
		}
		else
		{
			uploadFile();
		}
	}
	
	
	/**
	 * 提交回单
	 */
	private void submitSignReceipt()
	{
		String receiptNo = receiptNoET.getText().toString().trim();
		String receiptType = receiptTypeTV.getText().toString().trim();
		String verificationCode = verificationCodeET.getText().toString().trim();
		
		// fileIds is passed in photo order.
		RequestHttp.submitSign(defaultCallbackHandler, curJob.jobId, receiptNo, receiptType, verificationCode, fileIds);
	}
	
	/**
	 * 上传文件
	 */
	private void uploadFile()
	{
		// Index fileIds.size() is the first photo without an id; the next upload is started from
		// onFinishedSucceed case 18, so uploads never overlap.
		RequestHttp.uploadFile(defaultCallbackHandler, ActionConfig.Action.SUBMIT_SIGN.getName(), picFileList.get(fileIds.size()));
	}

	@Override
	public void onRequestStarted(int functionId)
	{
		// The submit tile stays disabled until onRequestAbsolutelyCompleted; photo taps and the
		// signature subscriber test isEnabled to refuse list changes while a request is running.
		submitLL.setEnabled(false);
		
		if(functionId == 32)
		{
			showLoadingDialog("正在请求回单条码");
		}
		else if(functionId == 33)
		{
			showLoadingDialog("正在校验验证码");
		}
		else if(functionId == 18)
		{
			// Shows the photo being uploaded as a 1-based index, so two ids out of five photos
			// reads [3/5].
			int uploadingNum = fileIds.size() + 1;
			Logger.i("正在上传文件：" + uploadingNum + "/"+getPicsRealCount());
			showLoadingDialog("照片上传中["+uploadingNum+"/"+getPicsRealCount()+"]");
		}
		else
		{
			// Ids not handled here fall back to the base loading behaviour.
			super.onRequestStarted(functionId);
		}
	}
	
	@Override
	public void onRequestAbsolutelyCompleted(int functionId)
	{
		submitLL.setEnabled(true);
	}
	
	@Override
	public void onFinishedSucceed(int what, Object msgObj)
	{
		switch (what)
		{
			case 12:
			showToastAndDismissLoadingDialog("签收成功！");
			notifyUpdateJob();
			break;
			
			case 18:
			// Each successful upload adds one id and immediately moves to the next photo or the
			// final submit.
			fileIds.add((String)msgObj);
			uploadOrSubmit();
			break;

			case 32:
			// A null or empty code falls through to the "no receipt number" toast; the break
			// inside the if skips it.
			if(msgObj != null)
			{
				String code = (String)msgObj;
				if(!DataUtil.isEmpty(code))
				{
					dismissLoadingDialog();
					receiptNoET.setText(code);
					break;
				}	
			}
			showToastAndDismissLoadingDialog("没有签收单号");
			break;
			
			case 33:
			showToastAndDismissLoadingDialog("校验正确！");
			break;

			default:
				break;
		}
	}
	
	
	/**
	 * 通知列表更新当前项状态
	 */
	private void notifyUpdateJob()
	{
		// RESULT_OK tells the caller to refresh; this also runs after a request is stored, through
		// the simulated success.
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	protected void onRequestErrored(int functionId)
	{
		// Ids 32 and 33 only look up or validate data, so only uploads and the sign request offer
		// to store the work.
		super.onRequestErrored(functionId);
		//在错误时保存请求参数到本地，并提示需要稍候再提交
		if(functionId != 32 && functionId != 33)
			showSaveDialog();
	}
	
	@Override
	protected void onRequestTimeOuted(int functionId)
	{
		super.onRequestTimeOuted(functionId);
		//在超时时保存请求参数到本地，并提示需要稍候再提交
		if(functionId != 32 && functionId != 33)
			showSaveDialog();
	}
	
	@Override
	protected void onFinishedServerErrored(int functionId, String reason)
	{
		super.onFinishedErrored(functionId, reason);
		//在服务器返回错误时保存请求参数到本地，并提示需要稍候再提交
		if(functionId != 32 && functionId != 33)
			showSaveDialog();
	}
	
	/**
	 * 显示保存未完成的请求提示对话框
	 */
	private void showSaveDialog() 
	{
		//当关闭缓存功能时，不进行请求缓存
		if(!CacheUtils.needCache())
			return;
		// The dialog is created once; nothing is shown when caching is switched off in CacheUtils.
		if(saveDialog == null)
		{
			saveDialog = new QueRenDialog(this);
			saveDialog.setTitleText("失败提示");
			saveDialog.setContentText("提交失败！是否要继续完成该操作，稍候再提交？");
			saveDialog.setButtonFuntion(new QueRenDialog.QuerenInterface()
			{
				@Override
				public void button1function()
				{
					saveDialog.dismiss();
					// Confirming stores the request and closes the screen as if the sign-off had
					// succeeded.
					addFailedRequest();
				}

				@Override
				public void button2function()
				{
					saveDialog.dismiss();
				}
			});
		}
		
		if(!saveDialog.isShowing())
		{
			try
			{
				saveDialog.show();
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 缓存回单请求记录
	 */
	private void addFailedRequest()
	{
		String receiptNo = receiptNoET.getText().toString().trim();
		String receiptType = receiptTypeTV.getText().toString().trim();
		String verificationCode = verificationCodeET.getText().toString().trim();
		
		// File ids are left null; the photos are stored as local paths instead, since some may
		// never have been uploaded.
		String requestParams = RequestHttp.getSubmitSignParams(curJob.jobId, receiptNo, receiptType, verificationCode, null);
		//添加照片路径的参数，照片路径为uploadPath下以时间戳命名的文件
		String[] files = new String[getPicsRealCount()];
		// Only the first getPicsRealCount entries are read, which skips the null placeholder.
		for (int i = 0; i < files.length; i++)
		{
			files[i] = picFileList.get(i).getAbsolutePath();
		}
		
		// Stored under id 12, the same id whose success handler is called next.
		RequestCacheTable.add(new RequestCache(12, requestParams, null, files));
		
		isRequestCached = true;
		
		//假装已完成操作
		onFinishedSucceed(12, null);
		
		// Lets the list refresh both the job and its stored requests.
		notifyUpdateJobRequestCaches();
	}
	
	/**
	 * 通知列表更新当前项和请求缓存状态
	 */
	private void notifyUpdateJobRequestCaches()
	{
		EventBus.getDefault().post(true, "UPDATE_JOB_REQUEST_CACHE");
	}
	
	@Subscriber(tag = "SIGNATURE_PIC_PATH")
	private void getSignaturePicPath(String signaturePicPath)
	{
		if(!submitLL.isEnabled())
		{
			ToastUtil.showToast("数据提交中，请等待响应后再操作", Toast.LENGTH_LONG);
			return;
		}
		// Same cap as the add tile; a busy screen or a full list drops the signature with a toast.
		if(getPicsRealCount() >= MAX_PICS_COUNT)
		{
			ToastUtil.showToast("最多只能拍摄8张照片", Toast.LENGTH_SHORT);
			return;
		}
		try
		{
			signatrueFile = new File(signaturePicPath);
			//将签名图片加入到列表里，放在已上传的照片之后（未上传时为第一张）
			if (saveSigntrueToUploadPath())
			{
				// Inserted at fileIds.size(), after the uploaded photos, so ids and photos stay
				// aligned.
				picFileList.add(fileIds.size(), currPhotoFile);
				picGVAdapter.notifyDataSetChanged();
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			noSDCardExist();
		}
	}
	
	
	/**
	 * 使用默认分辨率拍照
	 */
	private void takePhoto()
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
		// Removes an earlier shot so an old image is not left at the output path for the next
		// compression.
		if (tempFile.exists() && tempFile.isFile())
		{
			tempFile.delete();
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));  
		// Request code 0; onActivityResult compresses tempFile and inserts the result.
		startActivityForResult(intent, 0); 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		case 0:
			// Without a compressed photo nothing is added.
			if (resultCode == RESULT_OK && saveImageToUploadPath())
			{
				// New photos go in right after the uploaded ones (at index 0 before any upload),
				// which keeps them in step with fileIds and the add placeholder last.
				picFileList.add(fileIds.size(), currPhotoFile);
				picGVAdapter.notifyDataSetChanged();
			}
			break;
		case 1:
			// Result of the preview screen, opened with request code 1 for the photo at
			// currPicPosition.
			if (resultCode == RESULT_OK && data != null && data.getSerializableExtra("newPhoto")!=null)
			{
				currPhotoFile = (File)data.getSerializableExtra("newPhoto");
				
				// The preview screen can return a replacement file, which takes the place of the
				// photo that was tapped. If that photo was uploaded, it and the ones after it are
				// uploaded again, so the replacement is sent.
				picFileList.set(currPicPosition, currPhotoFile);
				if(currPicPosition < fileIds.size())
				{
					fileIds.subList(currPicPosition, fileIds.size()).clear();
				}
				picGVAdapter.notifyDataSetChanged();
			}
			break;
		case 6:
			if (resultCode == RESULT_OK && data != null)
			{
				// Fills the receipt number with the text read by the scanner.
				receiptNoET.setText(data.getStringExtra("result"));
			}
			break;
			
		default:
			break;
		}
		
	}
	
	private boolean saveSigntrueToUploadPath()
	{
		String toPath;
		try
		{
			// The millisecond timestamp names the copy, so repeated signatures get separate files.
			toPath = FilePathUtil.getUploadPath() + System.currentTimeMillis() + ".jpeg";
		} catch (Exception e) 
		{
			noSDCardExist();
			return false;
		}
		
		// Compressed at quality 80; a null result means nothing is added to the list.
		currPhotoFile = ImageCompressUtil.compressAndCopyImageFile(signatrueFile.getAbsolutePath(), toPath, 80);
		return currPhotoFile != null;
	}
	
	private boolean saveImageToUploadPath()
	{
		String toPath;
		try
		{
			toPath = FilePathUtil.getUploadPath() + System.currentTimeMillis() + ".jpeg";
		} catch (Exception e) 
		{
			noSDCardExist();
			return false;
		}
		
		// The camera output is compressed at quality 80 into the upload directory under a
		// millisecond timestamp name. currPhotoFile is then the file that onActivityResult adds;
		// false when there is none.
		currPhotoFile = ImageCompressUtil.compressAndCopyImageFile(tempFile.getAbsolutePath(), toPath, 80);
		return currPhotoFile != null;
	}
	
	@Override
	protected void onDestroy()
	{
		// The temporary camera file is always removed, cached request or not.
		FilePathUtil.deleteFile(tempFile);
		//当请求不加入缓存时，则删除照片文件，否则为保存缓存时的照片文件
		// The photo list is null when initData finished the screen before initPicGV.
		if(!isRequestCached && picFileList != null)
		{
			// Loops over real photos only, leaving out the null placeholder.
			for (int i = 0; i < getPicsRealCount(); i++)
			{
				FilePathUtil.deleteFile(picFileList.get(i));
			}
			picFileList.clear();
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * Handles the title back button, the submit tile and the receipt type tile.
	 */
	private class ClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.submitLL:
				preSubmit();
				break;
			case R.id.receiptTypeLL:
				showSelectReceiptTypeDialog();
				break;
			case R.id.ll_receiptNo:
				RequestHttp.getReceiptBarcode(defaultCallbackHandler, curJob.jobId);
				break;
			case R.id.left_btn:
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	private class PicItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			//当正在提交数据时，不允许任何操作
			if(!submitLL.isEnabled())
			{
				ToastUtil.showToast("数据提交中，请等待响应后再操作", Toast.LENGTH_LONG);
				return;
			}
			
			currPicPosition = position;
			// lastPosition is the placeholder index and equals the real photo count, so eight
			// photos give a size of 9 and lastPosition 8, which hits the cap.
			int lastPosition = picFileList.size() - 1;
			if(position == lastPosition)
			{
				if(lastPosition == MAX_PICS_COUNT)
				{
					ToastUtil.showToast("最多只能拍摄8张照片", Toast.LENGTH_SHORT);
				}
				else 
				{
					takePhoto();
				}
			}
			else
			{
				// currPicPosition is kept so a replacement file from the preview goes back into
				// the same slot.
				Intent intent = new Intent(Act_SubmitReceipt.this, Act_ImagePreview.class);
				intent.putExtra("photoFile", picFileList.get(position));
				startActivityForResult(intent, 1);
			}
		}
		
	}
	
	private class PicItemLongClickListener implements AdapterView.OnItemLongClickListener
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			currPicPosition = position;
			// Positions below the real count are photos; a long press on the add tile does
			// nothing, and returning true keeps the press from also firing a click.
			if(position < getPicsRealCount())
			{
				showDeleteDialog();
			}
			return true;
		}
		
	}
}
