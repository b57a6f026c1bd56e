/*
 * Lets the user report an exception on the job passed in the intent. The report holds a type and
 * reason picked from fixed lists, a delay, an optional note, a working flag, a location, an
 * optional voice recording and one to eight photos. Location comes from a locate call that offers
 * reverse-geocoded address suggestions. Submitting checks the fields, then uploads the photos one
 * request at a time; each returned id is appended to fileIds, and the report is sent once every
 * photo has an id. picFileList always ends with a null add-photo slot, and fileIds entry i belongs
 * to photo i. If a request fails and caching is enabled, the report and its local file paths can
 * be stored for a later retry, and the files are then kept when the screen closes.
 */
package com.garlerel.zjjk.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.buihha.audiorecorder.Mp3Recorder;
import com.garlerel.bmapmodule.BMapUtil;
import com.garlerel.bmapmodule.loc.BLocationManager;
import com.garlerel.eventbus.EventBus;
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
import com.garlerel.zjjk.util.FilePathUtil;
import com.garlerel.zjjk.util.ImageCompressUtil;
import com.garlerel.zjjk.util.Logger;
import com.garlerel.zjjk.util.ToastUtil;
import com.garlerel.zjjk.video.Act_Video;
import com.garlerel.zjjk.view.NoneScrollGridView;
import com.garlerel.zjjk.view.QueRenDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Act_ReportException extends Act_Base {

    /**
     * With eight photos the null add slot sits at index 8, so the click handler refuses further
     * captures.
     */
    private final int MAX_PICS_COUNT = 8;// 最大图片个数
    /**
     * Read from the "job" extra; its jobId goes into both the live report and the cached request.
     */
    private Job curJob;
    private Mp3Recorder mp3Recorder;
    private MediaPlayer mediaPlayer;
    /**
     * Holds the latest compressed capture or edited photo, which onActivityResult puts into
     * picFileList.
     */
    private File currPhotoFile;
    private File tempFile;// 拍摄照片临时文件
    private File recordFile;// 录音文件
    /**
     * Ends with a null entry for the add cell, so the real photo count is size minus one.
     */
    private List<File> picFileList;// 照片文件
    /**
     * Because ids are appended in upload order and kept aligned with picFileList, its size is also
     * the index of the next photo to upload.
     */
    private ArrayList<String> fileIds;// 照片Id
    /**
     * Set by both click listeners; read later by the delete dialog and the preview result.
     */
    private int currPicPosition;// 当前编辑的图片位置

    private EditText locationET;// 位置
    private CheckBox workingCB;
    private NoneScrollGridView picGV;
    private EditText delayET;// 延误
    private EditText inputDescriptionET;
    private TextView exceptionReasonTV;
    private TextView exceptionTypeTV;
    private Button recordBtn;
    private Button videoBtn;
    private LinearLayout submitLL;
    private String[] reasonArr;
    private String[] typeArr;

    private BLocationManager mBLocationManager;// 位置信息
    private String locationAddress;// 位置名称
    private double longitude;// 经度
    private double latitude;// 纬度

    private PicGridViewAdapter picGVAdapter;
    /**
     * True from getMyLocation until an address is picked, locating fails or the suggestion dialog
     * is cancelled; blocks a second locate from the location row.
     */
    private boolean isLocating;
    private Dialog exceptionReasonOrTypeDialog;
    private QueRenDialog deleteDialog;

    private Dialog recordDialog;
    private Chronometer recordChronometer;
    private LinearLayout playLl;
    private TextView tipTv;
    private Button okBtn;
    private Button cancelBtn;
    /**
     * Drives the recording dialog's labels and what its ok, cancel and play controls do.
     */
    private RecordState recordState;
    /**
     * Milliseconds between the chronometer base and the stop; INIT resets it to 0.
     */
    private long recordingTime = 0;
    private QueRenDialog saveDialog;
    /**
     * Once true, onDestroy keeps the photo and recording files because the cached request refers
     * to their paths.
     */
    private boolean isRequestCached;// 请求是否被缓存
    private TextView dialog_title;// 对话框标题

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_report_exception);
        initHttpCallbackHandler();
        // Views must be looked up before listeners are attached and before initData, which writes
        // to locationET and submitLL.
        initView();
        initMonitor();
        initData();
    }

    private void initView() {
        findViewById(R.id.right_btn).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title_tv)).setText("异常上报");
        workingCB = (CheckBox) findViewById(R.id.workingCB);
        locationET = (EditText) findViewById(R.id.locationET);
        locationET.setEnabled(false);
        delayET = (EditText) findViewById(R.id.delayET);
        recordBtn = (Button) findViewById(R.id.recordBtn);
        videoBtn = (Button) findViewById(R.id.videoBtn);
        inputDescriptionET = (EditText) findViewById(R.id.inputDescriptionET);
        exceptionReasonTV = (TextView) findViewById(R.id.exceptionReasonTV);
        exceptionTypeTV = (TextView) findViewById(R.id.exceptionTypeTV);
        submitLL = (LinearLayout) findViewById(R.id.submitLL);
        picGV = (NoneScrollGridView) findViewById(R.id.picGV);
    }

    private void initMonitor() {
        ClickListener clickListener = new ClickListener();
        findViewById(R.id.left_btn).setOnClickListener(clickListener);
        findViewById(R.id.locationLL).setOnClickListener(clickListener);
        findViewById(R.id.exceptionReasonLL).setOnClickListener(clickListener);
        findViewById(R.id.exceptionTypeLL).setOnClickListener(clickListener);
        submitLL.setOnClickListener(clickListener);
        picGV.setOnItemClickListener(new PicItemClickListener());
        picGV.setOnItemLongClickListener(new PicItemLongClickListener());
        recordBtn.setOnClickListener(clickListener);
        videoBtn.setOnClickListener(clickListener);
    }

    private void initData() {
        curJob = (Job) getIntent().getSerializableExtra("job");
        // Without a job the screen closes straight away and nothing else is set up.
        if (curJob == null) {
            ToastUtil.showToast("数据出错", Toast.LENGTH_LONG);
            finish();
        } else {
            try {
                // Resolving the temp path can throw when there is no external storage. The screen
                // then closes before initPicGV runs, which leaves picFileList null; onDestroy
                // checks for that.
                tempFile = new File(FilePathUtil.getTempImageFilePath());
            } catch (Exception e) {
                e.printStackTrace();
                noSDCardExist();
                return;
            }
            initExceptionReasonsAndTypes();
            initPicGV();
            getMyLocation();
        }
    }

    private void initPicGV() {
        picFileList = new ArrayList<File>();
        fileIds = new ArrayList<String>();
        // The null seed means a fresh screen shows only the add cell and getPicsRealCount returns
        // 0.
        picFileList.add(null);
        picGVAdapter = new PicGridViewAdapter(this, picFileList);
        picGV.setAdapter(picGVAdapter);
    }

    private void initExceptionReasonsAndTypes() {
        // Fixed option lists for showExceptionReasonOrTypeDialog; the chosen text is copied into
        // the TextViews and sent as is.
        reasonArr = new String[]{"交通拥堵", "交通事故", "车辆违章", "车辆故障", "箱体残损", "货物残损", "其它"};
        typeArr = new String[]{"提柜异常", "装货/送货异常", "车辆异常", "签收异常", "理货异常"};
    }

    private void noSDCardExist() {
        ToastUtil.showToast(getResources().getString(R.string.no_sd_card), Toast.LENGTH_LONG);
        finish();
    }

    private void showDeleteDialog() {
        // Built once and reused. The confirm callback reads currPicPosition at that moment, so it
        // acts on the photo from the latest long click.
        if (deleteDialog == null) {
            deleteDialog = new QueRenDialog(this);
            deleteDialog.setTitleText("删除提示");
            deleteDialog.setContentText("确定删除该照片？");
            deleteDialog.setButtonFuntion(new QueRenDialog.QuerenInterface() {
                @Override
                public void button1function() {// 确定
                    deleteDialog.dismiss();
                    // Later photos shift left by one, and removing the id at the same index keeps
                    // them aligned. Example: photos [p0,p1], ids [a,b]; deleting index 0 leaves
                    // [p1] and [b]. A photo that was not yet uploaded has an index of at least
                    // fileIds.size(), so no id is removed for it.
                    File file = picFileList.remove(currPicPosition);
                    // The compressed local copy is deleted as well, so the removal cannot be
                    // undone.
                    file.delete();
                    if (currPicPosition < fileIds.size()) {// 查看是否有服务器端存储文件，若有删除
                        fileIds.remove(currPicPosition);
                    }
                    picGVAdapter.notifyDataSetChanged();
                }

                @Override
                public void button2function() {// 取消
                    deleteDialog.dismiss();
                }
            });
        }
        if (!deleteDialog.isShowing())
            deleteDialog.show();
    }

    private void deleteRecordFile() {
        // recordFile keeps pointing at the deleted path; addFailedRequest checks exists() before
        // caching it. INIT also zeroes recordingTime and restores the record button label.
        FilePathUtil.deleteFile(recordFile);
        updateRecordState(RecordState.INIT);
    }

    private void showRecordDialog() {
        // Built once; updateRecordState touches tipTv, okBtn, cancelBtn and playLl, so the INIT
        // call must come after they are looked up.
        if (recordDialog == null) {
            recordDialog = CustomDialogUtil.getTwoBtnTimeDialog(this);
            dialog_title = (TextView) recordDialog.findViewById(R.id.dialog_title);
            dialog_title.setText("补充说明-录音文件");
            recordChronometer = (Chronometer) recordDialog.findViewById(R.id.chronometer);
            playLl = (LinearLayout) recordDialog.findViewById(R.id.playLl);
            tipTv = (TextView) recordDialog.findViewById(R.id.tipTv);
            okBtn = (Button) recordDialog.findViewById(R.id.ok);
            cancelBtn = (Button) recordDialog.findViewById(R.id.cancel);
            DialogBtnClickListener myClickListener = new DialogBtnClickListener();
            okBtn.setOnClickListener(myClickListener);
            cancelBtn.setOnClickListener(myClickListener);
            playLl.setOnClickListener(myClickListener);
            updateRecordState(RecordState.INIT);
        }
        if (!recordDialog.isShowing()) {
            try {
                recordDialog.show();
                // Opening in INIT starts recording at once. Reopening after a finished take (IDLE)
                // only shows the dialog, so the take can be played, kept or deleted.
                if (recordState == RecordState.INIT) {
                    startRecord();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startRecord() {
        if (mp3Recorder == null) {
            mp3Recorder = new Mp3Recorder();
        }
        try {
            // The state is switched first so the chronometer is started from now. If file creation
            // or recording throws, deleteRecordFile returns the dialog to INIT.
            updateRecordState(RecordState.RECORDING);
            // createTempFile gives each take a unique record_*.mp3 name in the recorder directory.
            recordFile = File.createTempFile("record_", ".mp3", FilePathUtil.getRecorderPath());
            mp3Recorder.startRecording(recordFile);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast("录音出错，请重试", Toast.LENGTH_LONG);
            deleteRecordFile();
        }
    }

    private void stopRecord() {
        try {
            // Assumes startRecord already created mp3Recorder; this is reached only from the
            // RECORDING state.
            mp3Recorder.stopRecording();
            recordChronometer.stop();
            // The length is measured from the base set when RECORDING began; for example, base
            // 10000 and a stop at 25500 give 15500 ms.
            recordingTime = SystemClock.elapsedRealtime() - recordChronometer.getBase();
            updateRecordState(RecordState.IDLE);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showToast("录音出错，请重试", Toast.LENGTH_LONG);
            deleteRecordFile();
        }
    }

    /**
     * 开始播放录音
     */
    private void startPlayingRecord() {
        if (mediaPlayer == null) {
            // Created once and reused for every playback. The completion listener moves the dialog
            // back to IDLE when the clip ends on its own.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayingRecord();
                }
            });
        }
        // reset returns the reused player to its idle state so setDataSource and prepare are
        // accepted again.
        mediaPlayer.reset();
        // Plays on the voice-call audio stream.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        try {
            mediaPlayer.setDataSource(recordFile.getAbsolutePath());
            mediaPlayer.prepare();
            mediaPlayer.start();
            updateRecordState(RecordState.PLAYING);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showToast("播放录音出错，请重试", Toast.LENGTH_LONG);
            stopPlayingRecord();
        }

    }

    /**
     * 停止播放录音
     */
    private void stopPlayingRecord() {
        mediaPlayer.stop();
        updateRecordState(RecordState.IDLE);
    }

    private void updateRecordState(RecordState recordState) {
        // Each state sets the tip text and whether the play area accepts clicks. Only INIT and
        // IDLE relabel ok and cancel, so RECORDING and PLAYING keep the labels of the state before
        // them.
        this.recordState = recordState;
        switch (recordState) {
            case INIT:
                tipTv.setText("初始化录音");
                okBtn.setText("保存");
                cancelBtn.setText("取消");
                recordingTime = 0;
                recordBtn.setText("开始录音");
                playLl.setEnabled(false);
                break;
            case RECORDING:
                // Rebasing on the current elapsed time makes each take's timer start at zero.
                recordChronometer.setBase(SystemClock.elapsedRealtime());
                recordChronometer.start();
                tipTv.setText("正在录音");
                playLl.setEnabled(false);
                break;
            case IDLE:
                tipTv.setText("点击播放");
                okBtn.setText("完成");
                cancelBtn.setText("删除");
                playLl.setEnabled(true);
                break;
            case PLAYING:
                tipTv.setText("点击停止");
                playLl.setEnabled(true);
                break;
        }
    }

    private void showExceptionReasonOrTypeDialog(final String title, final String[] arr) {
        // A new dialog is created on every call. The title decides which TextView gets the choice,
        // so the titles passed by ClickListener must match the check in onItemClick.
        exceptionReasonOrTypeDialog = CustomDialogUtil.getSimpleTextLVDialog(this, title);
        ListView lv = (ListView) exceptionReasonOrTypeDialog.findViewById(R.id.simpleTextLV);
        SimpleTextAdapter adapter = new SimpleTextAdapter(this, arr);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (title.equals("异常原因"))
                    exceptionReasonTV.setText(arr[position]);
                else
                    exceptionTypeTV.setText(arr[position]);
                exceptionReasonOrTypeDialog.dismiss();
            }
        });
        if (!exceptionReasonOrTypeDialog.isShowing()) {
            try {
                exceptionReasonOrTypeDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private int getPicsRealCount() {
        // Subtracts the trailing null add slot.
        return picFileList.size() - 1;
    }

    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.submitLL:
                    preSubmit();
                    break;
                case R.id.locationLL:
                    // Stops a second locate request from starting while one is still running.
                    if (!isLocating)
                        getMyLocation();
                    break;
                case R.id.exceptionTypeLL:
                    showExceptionReasonOrTypeDialog("异常类型", typeArr);
                    break;
                case R.id.exceptionReasonLL:
                    showExceptionReasonOrTypeDialog("异常原因", reasonArr);
                    break;
                case R.id.recordBtn:
                    showRecordDialog();
                    break;
                case R.id.videoBtn:
                    intent2Page(Act_ReportException.this, Act_Video.class, false);
                    break;
                case R.id.left_btn:
                    finish();
                    break;
            }
        }
    }

    private void preSubmit() {
        // Fields are checked in order: type, reason, delay, then at least one photo. The first one
        // that fails is shaken and nothing is sent. The delay is only checked for being non-empty
        // here.
        String exceptionType = exceptionTypeTV.getText().toString().trim();
        if (exceptionType.length() == 0) {
            AnimShakeUtil.shake(exceptionTypeTV);
        } else {
            String exceptionReason = exceptionReasonTV.getText().toString().trim();
            if (exceptionReason.length() == 0) {
                AnimShakeUtil.shake(exceptionReasonTV);
            } else {
                String delayTime = delayET.getText().toString().trim();
                if (delayTime.length() == 0) {
                    delayET.requestFocus();
                    AnimShakeUtil.shake(delayET);
                } else if (getPicsRealCount() < 1) {
                    ToastUtil.showToast("请至少拍摄一张照片", Toast.LENGTH_SHORT);
                    AnimShakeUtil.shake(picGV);
                } else {
                    uploadOrSubmit();
                }
            }
        }
    }

    private void uploadOrSubmit() {
        // Runs from preSubmit and again after each upload succeeds, sending one photo per call.
        // Example with 3 photos: ids 0, 1 and 2 upload indexes 0, 1 and 2 in turn; with 3 ids the
        // report is sent.
        if (fileIds.size() == getPicsRealCount()) {// 拍摄照片已全部上传至服务器
            reportException();// 上报异常
        } else {// 拍摄照片还未全部上传至服务器
            uploadFile();// 上传拍摄照片
        }
    }

    private void reportException() {
        String exceptionReason = exceptionReasonTV.getText().toString().trim();
        String exceptionType = exceptionTypeTV.getText().toString().trim();
        String delayTimeStr = delayET.getText().toString().trim();
        String inputDescription = inputDescriptionET.getText().toString().trim();
        int delayTime = 0;
        try {
            // Text that is not a number leaves delayTime at 0 instead of blocking the report.
            delayTime = Integer.parseInt(delayTimeStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        int isWorking = workingCB.isChecked() ? 1 : 0;
        // The location sent is the stored locationAddress and coordinates, not the suggestion text
        // shown in locationET.
        RequestHttp.reportException(defaultCallbackHandler, curJob.jobId,
                locationAddress, latitude, longitude, exceptionReason, exceptionType,
                delayTime, inputDescription, isWorking, recordFile, fileIds);
    }

    private void uploadFile() {
        // The first photo without an id sits at index fileIds.size(), because ids are appended in
        // order and deletes and edits keep them aligned.
        int position = fileIds.size();
        RequestHttp.uploadFile(defaultCallbackHandler, ActionConfig.Action.REPORT_EXCEPTION.getName(), picFileList.get(position));
    }

    private void getMyLocation() {
        // Submit stays disabled until the user picks an address or locating fails.
        submitLL.setEnabled(false);
        isLocating = true;
        locationET.setText("定位中...");
        locationET.setTextColor(getResources().getColor(R.color.blue_2685c9));
        // Created lazily with the application context and reused when the user retries locating.
        if (mBLocationManager == null) {
            mBLocationManager = BMapUtil.createBLocationManager(getApplicationContext());
        }
        BMapUtil.locateWithGeoResult(mBLocationManager, locateWithGeoCallback);
    }

    private BMapUtil.CallbackManager.LocateWithGeoCallback locateWithGeoCallback = new BMapUtil.CallbackManager.LocateWithGeoCallback() {
        @Override
        public void onSuccess(BDLocation location, ReverseGeoCodeResult geoResult) {// 成功
            setLocationInfo(location);
            // The suggestion list may be null and is replaced with an empty one. The plain located
            // address is then put at index 0, so it is always the first choice.
            List<PoiInfo> poiInfos = geoResult.getPoiList();
            if (poiInfos == null)
                poiInfos = new ArrayList<PoiInfo>();
            poiInfos.add(0, getMyLocationInfo());
            showLocationSuggesstionsDialog(poiInfos);
        }

        @Override
        public void onError(int error, BDLocation location) {// 失败
            // Error 0 clears the location. Any other error still comes with a location object, so
            // only that address is offered.
            if (error == 0)// 定位失败
                processLocationFailed();
            else {
                setLocationInfo(location);
                showLocationSuggesstionsDialog(getOnlyMyLocationPoiList());
            }
        }
    };

    private void setLocationInfo(BDLocation location) {
        // These three values feed both reportException and addFailedRequest; the address picked in
        // the dialog only changes locationET.
        locationAddress = location.getAddrStr();
        longitude = location.getLongitude();
        latitude = location.getLatitude();
    }

    private PoiInfo getMyLocationInfo() {
        // Only the address is set, so its suggestion line shows the address alone.
        PoiInfo locationInfo = new PoiInfo();
        locationInfo.address = locationAddress;
        return locationInfo;
    }

    private List<PoiInfo> getOnlyMyLocationPoiList() {
        List<PoiInfo> poiInfos = new ArrayList<PoiInfo>();
        poiInfos.add(0, getMyLocationInfo());
        return poiInfos;
    }

    private void processLocationFailed() {// 定位失败
        locationET.setText("定位失败");
        // The placeholder text and zero coordinates are what a report submitted now will carry.
        // Submit is re-enabled, and tapping the location row retries.
        locationAddress = "定位失败";
        longitude = 0;
        latitude = 0;
        isLocating = false;
        submitLL.setEnabled(true);
    }

    private void showLocationSuggesstionsDialog(List<PoiInfo> poiInfos) {
        final Dialog dialog = CustomDialogUtil.getSimpleTextLVDialog(this, "选择所在位置");
        // Outside touches are ignored, but a back-press cancel counts as a failed locate.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                processLocationFailed();
            }
        });
        ListView lv = (ListView) dialog.findViewById(R.id.simpleTextLV);
        final String[] addressArr = new String[poiInfos.size()];
        // Each line is the address with any non-empty POI name appended directly, with no
        // separator: for example, address "A" and name "B" show as "AB".
        for (int i = 0; i < poiInfos.size(); i++) {
            addressArr[i] = poiInfos.get(i).address;
            String name = poiInfos.get(i).name;
            if (!TextUtils.isEmpty(name))
                addressArr[i] += name;
        }
        lv.setAdapter(new SimpleTextAdapter(this, addressArr));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                locationET.setTextColor(getResources().getColor(R.color.black_3d3d3d));
                locationET.setText(addressArr[position]);
                submitLL.setEnabled(true);
                isLocating = false;
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class PicItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // submitLL is disabled while a request runs and while locating, so photo taps are
            // refused during those times.
            if (!submitLL.isEnabled()) {
                ToastUtil.showToast("数据提交中，请等待响应后再操作", Toast.LENGTH_LONG);
            } else {
                currPicPosition = position;
                // The last position is the add slot. With eight photos the size is 9, lastPosition
                // 8 equals MAX_PICS_COUNT, and a toast is shown instead of the camera.
                int lastPosition = picFileList.size() - 1;
                if (position == lastPosition) {
                    if (lastPosition == MAX_PICS_COUNT)
                        ToastUtil.showToast("最多只能拍摄" + MAX_PICS_COUNT + "张照片", Toast.LENGTH_SHORT);
                    else
                        takePhoto();
                } else {
                    // Other positions open a preview with request code 1; an edited photo that
                    // comes back replaces the one at currPicPosition.
                    Intent intent = new Intent(Act_ReportException.this,
                            Act_ImagePreview.class);
                    intent.putExtra("photoFile",
                            picFileList.get(position));
                    startActivityForResult(intent, 1);
                }
            }
        }
    }

    private class PicItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            currPicPosition = position;
            // Only real photos can be deleted. A long press on the add slot is consumed and does
            // nothing; returning true keeps a normal click from firing as well.
            if (position < getPicsRealCount())
                showDeleteDialog();
            return true;
        }
    }

    private class DialogBtnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ok:
                    // While recording, ok only stops the take and leaves the dialog open for
                    // playback. Otherwise it stops any playback, copies the timer text onto the
                    // record button and closes.
                    if (recordState == RecordState.RECORDING)
                        stopRecord();
                    else {
                        if (recordState == RecordState.PLAYING)
                            stopPlayingRecord();
                        recordBtn.setText(recordChronometer.getText());
                        recordDialog.dismiss();
                    }
                    break;
                case R.id.cancel:
                    if (recordState == RecordState.RECORDING)
                        stopRecord();
                    else if (recordState == RecordState.PLAYING) {
                        stopPlayingRecord();
                    }
                    // Cancel always discards the take and resets to INIT, so the next open starts
                    // a new recording.
                    deleteRecordFile();
                    recordDialog.dismiss();
                    break;
                case R.id.playLl:
                    // The play area toggles between starting and stopping playback.
                    if (recordState == RecordState.PLAYING) {
                        stopPlayingRecord();
                    } else {
                        startPlayingRecord();
                    }
                    break;
            }
        }

    }

    @Override
    public void onRequestStarted(int functionId) {
        // Submit stays disabled for any request until onRequestAbsolutelyCompleted enables it
        // again.
        submitLL.setEnabled(false);
        if (functionId == 18) {// 文件上传
            // Shows the photo now uploading against the total; with 1 of 3 uploaded it shows
            // [2/3].
            int uploadingNum = fileIds.size() + 1;
            Logger.i("正在上传文件：" + uploadingNum + "/" + getPicsRealCount());
            showLoadingDialog("照片上传中[" + uploadingNum + "/" + getPicsRealCount()
                    + "]");
        } else
            super.onRequestStarted(functionId);
    }

    @Override
    public void onRequestAbsolutelyCompleted(int functionId) {
        submitLL.setEnabled(true);
    }

    @Override
    public void onFinishedSucceed(int what, Object msgObj) {
        switch (what) {
            case 18:// 文件上传成功
                String fileId = (String) msgObj;
                // Storing the id and calling uploadOrSubmit again chains the next upload, or the
                // report once all photos have ids.
                fileIds.add(fileId);
                uploadOrSubmit();
                break;
            case 21:// 提交异常上报成功
                // Also reached from addFailedRequest with a null message, so caching closes the
                // screen the same way a real success does.
                showToastAndDismissLoadingDialog("异常上报成功！");
                finish();
                break;
        }
    }

    @Override
    protected void onRequestErrored(int functionId) {
        super.onRequestErrored(functionId);
        // Any failed request, network or server, offers to cache the report.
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

    /**
     * 显示保存提示对话框，仅在 CacheUtils.needCache() 为真时显示；
     * 确定后将当前请求加入请求缓存
     */
    private void showSaveDialog() {
        // When caching is not needed, the failure gets no dialog here.
        if (CacheUtils.needCache()) {
            if (saveDialog == null) {
                saveDialog = new QueRenDialog(this);
                saveDialog.setTitleText("失败提示");
                saveDialog.setContentText("提交失败！是否要继续完成该操作，稍候再提交？");
                saveDialog.setButtonFuntion(new QueRenDialog.QuerenInterface() {
                    @Override
                    public void button1function() {// 确定
                        saveDialog.dismiss();
                        addFailedRequest();
                    }

                    @Override
                    public void button2function() {// 取消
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

    private void addFailedRequest() {// 增加缓存请求
        String exceptionReason = exceptionReasonTV.getText().toString().trim();
        String exceptionType = exceptionTypeTV.getText().toString().trim();
        String delayTimeStr = delayET.getText().toString().trim();
        String inputDescription = inputDescriptionET.getText().toString().trim();
        int delayTime = 0;
        try {
            delayTime = Integer.parseInt(delayTimeStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        int isWorking = workingCB.isChecked() ? 1 : 0;
        // Built like reportException but with null instead of the ids. The photos are stored as
        // local paths of all real photos, and the recording path only if the file still exists.
        String requestParams = RequestHttp.getReportExceptionParams(curJob.jobId,
                locationAddress, latitude, longitude, exceptionReason, exceptionType,
                delayTime, inputDescription, isWorking, null);
        String[] files = new String[getPicsRealCount()];// 文件路径
        for (int i = 0; i < files.length; i++) {
            files[i] = picFileList.get(i).getAbsolutePath();
        }
        String recordPath = (recordFile == null || !recordFile.exists()) ? null : recordFile.getAbsolutePath();
        RequestCacheTable.add(new RequestCache(21, requestParams, recordPath, files));
        // Set before onFinishedSucceed finishes the screen, so onDestroy keeps the files the cache
        // now points at.
        isRequestCached = true;
        onFinishedSucceed(21, null);
        notifyUpdateJobRequestCaches();// 通知更新主页缓存请求列表
    }

    /**
     * 更新主页缓存请求列表
     */
    private void notifyUpdateJobRequestCaches() {
        EventBus.getDefault().post(true, "UPDATE_JOB_REQUEST_CACHE");
    }

    private void takePhoto() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");// 开启相机
        // The old capture is removed so that what gets compressed after a successful result is the
        // file the camera just wrote.
        if (tempFile.exists() && tempFile.isFile())
            tempFile.delete();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        // Request code 0 routes the result to the capture branch of onActivityResult.
        startActivityForResult(intent, 0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:// 拍摄照片返回
                if (resultCode == RESULT_OK && saveImageToUploadPath()) { // 获取图片成功
                    // Inserting right after the photos already uploaded keeps them at the indexes
                    // of their ids in fileIds (at 0 before any upload) and the null "add photo" entry last.
                    picFileList.add(fileIds.size(), currPhotoFile);
                    picGVAdapter.notifyDataSetChanged();
                }
                break;
            case 1:// Photo编辑返回
                // Returning without a new photo leaves the list and ids unchanged.
                if (resultCode == RESULT_OK && data != null && data.getSerializableExtra("newPhoto") != null) {
                    currPhotoFile = (File) data.getSerializableExtra("newPhoto");
                    // The edited photo replaces the one that was opened for preview, at the
                    // position saved on click. Ids from that position on are dropped, so the
                    // edited photo is uploaded again and the ids stay aligned with their photos.
                    picFileList.set(currPicPosition, currPhotoFile);
                    if (currPicPosition < fileIds.size())
                        fileIds.subList(currPicPosition, fileIds.size()).clear();
                    picGVAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    private boolean saveImageToUploadPath() {
        String toPath = null;
        try {
            // Without external storage this throws, and the screen closes.
            toPath = FilePathUtil.getUploadPath() + System.currentTimeMillis() + ".jpeg";
        } catch (Exception e) {
            noSDCardExist();
            return false;
        }
        // The capture is compressed at quality 80 into the upload directory under a timestamped
        // name. Later steps use currPhotoFile, not the temp file; false when there is none.
        currPhotoFile = ImageCompressUtil.compressAndCopyImageFile(tempFile.getAbsolutePath(), toPath, 80);
        return currPhotoFile != null;
    }

    @Override
    protected void onDestroy() {
        // The temp capture is always removed. Photos and the recording are removed only when no
        // cached request still refers to them.
        FilePathUtil.deleteFile(tempFile);
        if (!isRequestCached && picFileList != null) {
            // Looping to the real count skips the trailing null slot.
            for (int i = 0; i < getPicsRealCount(); i++) {
                FilePathUtil.deleteFile(picFileList.get(i));
            }
            picFileList.clear();
            FilePathUtil.deleteFile(recordFile);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    private enum RecordState {
        /**
         * INIT: no take yet. RECORDING: the mic is capturing. IDLE: a take exists and is not
         * playing. PLAYING: the take is being played back.
         */
        INIT, RECORDING, IDLE, PLAYING
    }


}
