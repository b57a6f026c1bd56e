/*
 * Confirms a job's container number: it shows the container and seal numbers of the Job passed as
 * the "job" extra, requires a front photo, accepts an optional side photo, and submits them. The
 * camera writes each shot to tempFile. A compressed copy in the upload folder then becomes
 * frontPicFile or sidePicFile, and tapping a photo that was already taken opens a preview that may
 * hand back a replacement. When a side photo exists, submitting first uploads it (id 18) and then
 * sends the confirmation (id 10) with the returned picture id; otherwise it sends the confirmation
 * directly. If a request fails and caching is enabled, the user may store the request in
 * RequestCacheTable, which is handled like a success, and onDestroy then keeps the photo files.
 */
package com.garlerel.zjjk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlerel.eventbus.EventBus;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.bean.Job;
import com.garlerel.zjjk.bean.RequestCache;
import com.garlerel.zjjk.bean.Tallying;
import com.garlerel.zjjk.db.RequestCacheTable;
import com.garlerel.zjjk.db.TallyingTable;
import com.garlerel.zjjk.network.ActionConfig;
import com.garlerel.zjjk.network.RequestHttp;
import com.garlerel.zjjk.util.AnimShakeUtil;
import com.garlerel.zjjk.util.CacheUtils;
import com.garlerel.zjjk.util.FilePathUtil;
import com.garlerel.zjjk.util.ImageCompressUtil;
import com.garlerel.zjjk.util.ToastUtil;
import com.garlerel.zjjk.view.QueRenDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * 确认箱号界面
 */
public class Act_ConfirmContainerNo extends Act_Base {

    /**
     * Values stored in currentOperatePic.
     */
    private final int FRONT_PIC = 0;
    private final int SIDE_PIC = 1;
    /**
     * Set by the click listener before the camera or preview starts, then read in onActivityResult
     * and saveImageToUploadPath to pick which file and image view receive the result.
     */
    private int currentOperatePic;// 正在操作的照片

    private Button leftBtn;
    private Button rightBtn;

    private Job curJob;

    private TextView containerNoTv; // 集装箱号
    private TextView sealNoTV; // 铅封号
    private ImageView frontContainerIV; // 集装箱正面照
    private ImageView sideContainerIV; // 集装箱侧面照
    private LinearLayout submitLL; // 提交按钮

    /**
     * Compressed copies in the upload folder. onDestroy deletes them unless the request was
     * cached, because the cache record keeps their paths.
     */
    private File frontPicFile;
    private File sidePicFile;
    /**
     * Camera output target, reused for every shot and deleted in onDestroy.
     */
    private File tempFile; // 临时文件
    /**
     * Set only in addFailedRequest, so that onDestroy keeps the photo files the cache record
     * points to.
     */
    private boolean isRequestCached; // 标识是否离线缓存
    /**
     * Set only after compression succeeds; from then on a tap on that photo opens the preview
     * instead of the camera.
     */
    private boolean isTakeFrontPic; // 是否拍摄了集装箱正面照
    private boolean isTakeSidePic; // 是否拍摄了集装箱侧面照

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_confirm_container_no);

        // The callback handler must exist before any request uses defaultCallbackHandler, and
        // initData runs last because it writes into the views.
        initHttpCallbackHandler();
        initView();
        initMonitor();
        initData();
    }

    private void initView() {
        leftBtn = (Button) findViewById(R.id.left_btn);

        rightBtn = (Button) findViewById(R.id.right_btn);
        rightBtn.setVisibility(View.GONE);

        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText("确认箱号");

        containerNoTv = (TextView) getView(R.id.containerNoTv);
        sealNoTV = (TextView) getView(R.id.sealNoTV);
        frontContainerIV = (ImageView) getView(R.id.frontContainerIV);
        sideContainerIV = (ImageView) getView(R.id.sideContainerIV);
        submitLL = (LinearLayout) getView(R.id.submitLL);
    }

    private void initMonitor() {
        ClickListener listener = new ClickListener();
        leftBtn.setOnClickListener(listener);

        submitLL.setOnClickListener(listener);
        frontContainerIV.setOnClickListener(listener);
        sideContainerIV.setOnClickListener(listener);
    }

    private void initData() {
        // A missing job shows an error and closes the screen without filling the views.
        curJob = (Job) getIntent().getSerializableExtra("job");
        if (curJob == null) {
            ToastUtil.showToast("数据出错", Toast.LENGTH_LONG);
            finish();
        } else {
            containerNoTv.setText("集装箱号：" + curJob.containerNo);
            sealNoTV.setText("铅封号："
                    + (TextUtils.isEmpty(curJob.sealNo) ? "" : curJob.sealNo));

            // Any exception while building the temp path is treated as missing storage, and the
            // screen closes.
            try {
                tempFile = new File(FilePathUtil.getTempImageFilePath());
            } catch (Exception e) {
                e.printStackTrace();
                noSDCardExist();
            }
        }
    }

    private void noSDCardExist() {
        ToastUtil.showToast(getResources().getString(R.string.no_sd_card),
                Toast.LENGTH_LONG);
        finish();
    }

    /**
     * 点击图片进行预览
     */
    private void startPreview(File photoFile) {
        // Request code 1 sends the preview's result to case 1 of onActivityResult.
        Intent intent = new Intent(Act_ConfirmContainerNo.this,
                Act_ImagePreview.class);
        intent.putExtra("photoFile", photoFile);
        startActivityForResult(intent, 1);
    }

    /**
     * The front photo is required. With a side photo, the upload succeeds first (case 18 in
     * onFinishedSucceed) and that triggers submitContainerNo.
     */
    private void preSubmitContainer() {
        if (!isTakeFrontPic) {
            AnimShakeUtil.shake(frontContainerIV);
            ToastUtil.showToast("请拍摄正面照片", Toast.LENGTH_SHORT);
        } else if(isTakeSidePic){
            RequestHttp.uploadFile(defaultCallbackHandler, ActionConfig.Action.SUBMIT_CONTAINER_NO.getName(),sidePicFile);
        }else{
            submitContainerNo(null);
        }
    }

    /**
     * sidePicFileIds is null when no side photo was taken. The front photo file is sent with the
     * request itself.
     */
    private void submitContainerNo(ArrayList<String> sidePicFileIds){
        RequestHttp.submitContainerNo(defaultCallbackHandler,   curJob.jobId, null,
                null, null, null, null, null, null, null, "qrxh", frontPicFile,
                sidePicFileIds);
    }
    
    @Override
    public void onRequestStarted(int functionId) {
        // Blocks repeated submits while a request runs; onRequestAbsolutelyCompleted enables the
        // button again.
        submitLL.setEnabled(false);
        // 18：上传侧面照片
        if(functionId == 18){
            // The side photo upload (id 18) gets its own loading text; other ids use the base
            // class behaviour.
            showLoadingDialog("图片上传中");            
        }else{
            super.onRequestStarted(functionId);
        }
    }

    @Override
    public void onRequestAbsolutelyCompleted(int functionId) {
        submitLL.setEnabled(true);
    }
    

    @Override
    public void onFinishedSucceed(int what, Object msgObj) {
        switch (what) {
            // Confirmation succeeded. Jobs with isTallying == 1 also get a local tallying record,
            // and then the screen closes with RESULT_OK.
            case 10:
                if (curJob.isTallying == 1) {
                    saveTallyingInfo();
                }
                showToastAndDismissLoadingDialog("确认箱号成功！");
                notifyUpdateJob();
                break;
            case 18:
                // msgObj is cast to the uploaded picture's id and passed on as a one-element list.
                String picId = (String) msgObj;
                ArrayList<String> picIds =new ArrayList<String>();
                picIds.add(picId);
                
                submitContainerNo(picIds);
                break;
        }
    }

    /**
     * 保存理货信息
     */
    private void saveTallyingInfo() {
        Tallying tallying = new Tallying(curJob.jobId);
        TallyingTable.insert(tallying);
    }

    private void notifyUpdateJob() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onRequestErrored(int functionId) {
        super.onRequestErrored(functionId);
        // Every failure kind (error, timeout, server error) ends in the offer to save the request.
        showSaveDialog();
    }

    @Override
    protected void onRequestTimeOuted(int functionId) {
        super.onRequestTimeOuted(functionId);
        showSaveDialog();
    }

    @Override
    protected void onFinishedServerErrored(int functionId, String errorMsg) {
        super.onFinishedErrored(functionId, errorMsg);
        showSaveDialog();
    }

    private QueRenDialog saveDialog;

    /**
     * 保存请求，提示是否保存对话框
     */
    private void showSaveDialog() {
        // No dialog appears unless CacheUtils.needCache() is true.
        if (CacheUtils.needCache()) {
            // The dialog is built once and reused, and the isShowing check keeps repeated failures
            // from showing it twice.
            if (saveDialog == null) {
                saveDialog = new QueRenDialog(this);
                saveDialog.setTitleText("失败提示");
                saveDialog.setContentText("提交失败！是否要继续完成该操作，稍候再提交？");
                saveDialog
                        .setButtonFuntion(new QueRenDialog.QuerenInterface() {

                            @Override
                            public void button1function() {
                                saveDialog.dismiss();
                                // The first button caches the request and continues as if it had
                                // succeeded; the second button only closes the dialog.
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
                    // Exceptions thrown by show() are printed and otherwise ignored.
                    saveDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void addFailedRequest() {
        // The parameters are built without pictures; the photo paths go into the cache record
        // separately, together with function id 10.
        String requestParams = RequestHttp.getSubmitContainerParams(
                curJob.jobId, null, null, null, null, null, null, null, null,
                "qrxh", null);
        String frontPicPath = frontPicFile.getAbsolutePath();
        // No side photo gives a null path array.
        String[] sidePicPaths = sidePicFile == null ? null : new String[]{sidePicFile.getAbsolutePath()};
        RequestCache requestCache = new RequestCache(
                10, requestParams,
                frontPicPath, sidePicPaths);
        RequestCacheTable.add(requestCache);
        // Must be set before onFinishedSucceed closes the screen, so that onDestroy keeps the
        // files.
        isRequestCached = true;
        // Reuses the success path: tallying record, toast and finish with RESULT_OK.
        onFinishedSucceed(10, null);
        
        notifyUpdateJobRequestCaches();
    }
    
    private void notifyUpdateJobRequestCaches(){
        // Posts true under the tag "UPDATE_JOB_REQUEST_CACHE" so subscribers can refresh their
        // cached-request views.
        EventBus.getDefault().post(true, "UPDATE_JOB_REQUEST_CACHE"); //通知主界面刷新请求缓存界面
    }

    // 启动相机
    private void takePhoto() {
        Intent takePhotoIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        // Removes the previous shot so the file found after capture belongs to the new photo.
        if (tempFile.exists() && tempFile.isFile()) {
            tempFile.delete();
        }
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(tempFile));
        // Request code 0 sends the camera's result to case 0 of onActivityResult.
        startActivityForResult(takePhotoIntent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled camera or preview results change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // Must run first, because it sets frontPicFile or sidePicFile, which are shown
                    // just below. Without a compressed photo nothing is marked as taken.
                    if (!saveImageToUploadPath()) {
                        break;
                    }
                    if (currentOperatePic == FRONT_PIC) {
                        isTakeFrontPic = true;
                        frontContainerIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        frontContainerIV.setImageURI(Uri.fromFile(frontPicFile));
                    } else {
                        isTakeSidePic = true;
                        sideContainerIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        sideContainerIV.setImageURI(Uri.fromFile(sidePicFile));
                    }
                    break;
                case 1:
                    // The preview may return a replacement file under "newPhoto". Only the file
                    // and the image change; the taken flag stays true.
                    if (data != null && data.getSerializableExtra("newPhoto") != null) {
                        if (currentOperatePic == FRONT_PIC) {
                            frontPicFile = (File) data
                                    .getSerializableExtra("newPhoto");
                            frontContainerIV.setImageURI(Uri.fromFile(frontPicFile));
                        } else {
                            sidePicFile = (File) data
                                    .getSerializableExtra("newPhoto");
                            sideContainerIV.setImageURI(Uri.fromFile(sidePicFile));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // The base class receives every result, including cancelled ones.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 保存拍摄的照片至上传照片路径
     */
    private boolean saveImageToUploadPath() {
        String targetFilePath;
        try {
            // The file name is the current time in milliseconds plus ".jpeg", for example
            // 1700000000000.jpeg. A path error closes the screen and returns false.
            targetFilePath = FilePathUtil.getUploadPath() + System.currentTimeMillis() + ".jpeg";
        } catch (Exception e) {
            noSDCardExist();
            return false;
        }
        if (currentOperatePic == FRONT_PIC) {
            // Compresses the shot at quality 80. A null result means failure, so the photo is not
            // marked as taken.
            frontPicFile = ImageCompressUtil.compressAndCopyImageFile(tempFile.getAbsolutePath(),
                            targetFilePath,
                            80);
            return frontPicFile != null;
        } else {
            sidePicFile = ImageCompressUtil.compressAndCopyImageFile(tempFile.getAbsolutePath(),
                    targetFilePath,
                    80);
            return sidePicFile != null;
        }
    }

    /**
     * 点击事件监听
     */
    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frontContainerIV:
                    // Must be set before takePhoto or startPreview, because their results are
                    // routed by this value.
                    currentOperatePic = FRONT_PIC;
                    if (isTakeFrontPic) {// 已拍照，点击预览
                        startPreview(frontPicFile);
                    } else {// 未拍照，点击启动相机拍照
                        takePhoto();
                    }
                    break;
                case R.id.sideContainerIV:
                    currentOperatePic = SIDE_PIC;
                    if (isTakeSidePic) {
                        startPreview(sidePicFile);
                    } else {
                        takePhoto();
                    }
                    break;
                case R.id.submitLL:// 提交按钮
                    preSubmitContainer();
                    break;
                case R.id.left_btn:// 左上角返回按钮
                    finish();
                    break;
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        // The temp shot is always deleted. The photo files survive only when a cache record refers
        // to them.
        FilePathUtil.deleteFile(tempFile);
        if(!isRequestCached){
            FilePathUtil.deleteFile(frontPicFile);
            FilePathUtil.deleteFile(sidePicFile);
        }
        super.onDestroy();
    }
}
