/*
 * Collects a container report for one job and sends it to the server: container number, one or two
 * seal numbers, container state, damage text, position, a front photo and an optional side photo.
 * On submit, the required fields are checked first. If a side photo exists, it is uploaded alone
 * and its returned file id is fed into the main report request. The report's success callback
 * stores a tallying record when the job asks for one, sets RESULT_OK and closes the screen. A
 * failed or timed-out request can instead be cached with its photo paths and finished through that
 * same success path, while location is fetched on start and on demand.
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
import com.garlerel.zjjk.bean.Job;
import com.garlerel.zjjk.bean.RequestCache;
import com.garlerel.zjjk.bean.Tallying;
import com.garlerel.zjjk.db.RequestCacheTable;
import com.garlerel.zjjk.db.TallyingTable;
import com.garlerel.zjjk.network.ActionConfig;
import com.garlerel.zjjk.network.RequestHttp;
import com.garlerel.zjjk.util.AnimShakeUtil;
import com.garlerel.zjjk.util.CacheUtils;
import com.garlerel.zjjk.util.CustomDialogUtil;
import com.garlerel.zjjk.util.EditTextInputLowerToUpper;
import com.garlerel.zjjk.util.FilePathUtil;
import com.garlerel.zjjk.util.ImageCompressUtil;
import com.garlerel.zjjk.util.ToastUtil;
import com.garlerel.zjjk.view.QueRenDialog;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Act_SubmitContainerNo extends Act_Base
{
    private Button leftBtn, rightBtn;
    private EditText containerNoET, sealNoET, sealNo2ET, containerPlaceET, damageET;
    /**
     * submitLL is the submit control; locating and every request disable it, and their completion
     * handlers enable it again.
     */
    private LinearLayout submitLL, locationLL, containerStateLL, scanSealNo1LL, scanSealNo2LL;
    private ImageView frontContainerIV, sideContainerIV;
    private TextView containerStateTV;
    
    /**
     * 当前作业
     */
    private Job curJob;
    
    /**
     * 正面照片文件
     */
    private File frontPicFile;
    
    /**
     * 侧面照片文件
     */
    private File sidePicFile;
    
    /**
     * 从相机写入的暂存文件
     */
    private File tempFile;
    
    /**
     * 位置信息
     */
    private double longitude, latitude;
    /**
     * Address from the last location fix, or the failure text after locating fails;
     * saveTallyingInfo stores it and it becomes the first entry of the position dialog.
     */
    public String locationAddress;
    
    /**
     * 是否定位中
     */
    private boolean isLocating;
    
    /**
     * 箱态数据
     */
    private String[] containerStateArr;
    
    /**
     * 箱态对话框
     */
    private Dialog selectContainerStateDialog;
    
    /**
     * 是否拍摄了正面照
     */
    private boolean isTakeFrontPic;
    
    /**
     * 是否拍摄了侧面照片
     */
    private boolean isTakeSidePic;
    
    /**
     * 当前操作的图片
     */
    private int currentOperatePic;
    
    /**
     * 正面图片
     */
    private final int FRONT_PIC = 0;
    
    /**
     * 侧面图片
     */
    private final int SIDE_PIC = 1;
    
    /**
     * Created by the first getMyLocation call and reused for every later relocation.
     */
    private BLocationManager mBLocationManager;
    
    /**
     * 是否准备扫描封条1
     */
    private boolean isScanSealNo1;
    
    /**
     * Uppercased values captured by submitContainerNo or addFailedRequest; saveTallyingInfo reads
     * them afterwards, so it sees what was last sent or cached.
     */
    private String containerNo, sealNo, sealNo2;
    
    /**
     * 请求是否已缓存了
     */
    private boolean isRequestCached;
    
    /**
     * Built on the first failure and reused; its first button caches the request, the second only
     * closes it.
     */
    private QueRenDialog saveDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_submit_container_no);
        
        // Views are bound before listeners are attached and before initData, which writes to
        // containerPlaceET and submitLL as soon as it starts locating.
        initHttpCallbackHandler();
        initView();
        initMonitor();
        initData();
    }
    
    private void initView()
    {
        leftBtn = (Button)findViewById(R.id.left_btn);
        rightBtn = (Button)findViewById(R.id.right_btn);
        rightBtn.setVisibility(View.GONE);
        
        ((TextView)findViewById(R.id.title_tv)).setText("报箱号");
        
        frontContainerIV = (ImageView)findViewById(R.id.frontContainerIV);
        sideContainerIV = (ImageView)findViewById(R.id.sideContainerIV);
        
        containerPlaceET = (EditText)findViewById(R.id.containerPlaceET); // 所在位置
        // The position field is read-only; only location results or the failure text fill it.
        containerPlaceET.setEnabled(false);
        containerNoET = (EditText)findViewById(R.id.containerNoET); // 箱号
        sealNoET = (EditText)findViewById(R.id.sealNoET); // 封号1
        sealNo2ET = (EditText)findViewById(R.id.sealNo2ET); // 封号2
        
        submitLL = (LinearLayout)findViewById(R.id.submitLL); // 提交按钮
        
        locationLL = (LinearLayout)findViewById(R.id.locationLL);
        
        containerStateLL = (LinearLayout)findViewById(R.id.containerStateLL);
        containerStateTV = (TextView)findViewById(R.id.containerStateTV);
        
        damageET = (EditText)findViewById(R.id.damageET);
        
        scanSealNo1LL = (LinearLayout)findViewById(R.id.scanSealNo1LL);
        scanSealNo2LL = (LinearLayout)findViewById(R.id.scanSealNo2LL);
        
        setEditInputMethod();
    }
    
    private void initMonitor()
    {
        ClickListener clickListener = new ClickListener();
        leftBtn.setOnClickListener(clickListener);
        locationLL.setOnClickListener(clickListener);
        submitLL.setOnClickListener(clickListener);
        frontContainerIV.setOnClickListener(clickListener);
        sideContainerIV.setOnClickListener(clickListener);
        containerStateLL.setOnClickListener(clickListener);
        
        scanSealNo1LL.setOnClickListener(clickListener);
        scanSealNo2LL.setOnClickListener(clickListener);
        
        containerNoET.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    // The whole trimmed text must be four letters followed by seven digits, or
                    // seven digits alone: ABCD1234567 and 1234567 pass, ABC1234567 fails and the
                    // field is cleared. Lowercase letters pass too, because the uppercase display
                    // is only a transformation and the stored text keeps its case.
                    if (!containerNoET.getText().toString().trim().matches("[A-Za-z]{4}[\\d]{7}|[\\d]{7}"))
                    {
                        containerNoET.setText("");
                        ToastUtil.showToast("箱号输入信息有误", Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }
    
    /**
     * 设置输入方式为大写
     */
    private void setEditInputMethod()
    {
        // One transformation instance is shared by all three fields. It changes only how text is
        // shown, so submitContainerNo and addFailedRequest uppercase the stored text themselves.
        EditTextInputLowerToUpper lowerToUpper = new EditTextInputLowerToUpper();
        containerNoET.setTransformationMethod(lowerToUpper);
        sealNoET.setTransformationMethod(lowerToUpper);
        sealNo2ET.setTransformationMethod(lowerToUpper);
    }
    
    /**
     * Routes every click on this screen by view id.
     */
    private class ClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.left_btn:
                    finish();
                    break;
                case R.id.locationLL:
                    // Taps are ignored while a lookup is running, so a second tap does not start
                    // another request and another address dialog.
                    if (!isLocating)
                    {
                        getMyLocation();
                    }
                    break;
                case R.id.submitLL:
                    preSubmitContainer();
                    break;
                case R.id.frontContainerIV:
                    // currentOperatePic is set before the camera or preview starts, because
                    // onActivityResult uses it to decide which slot the result belongs to.
                    currentOperatePic = FRONT_PIC;
                    // Once a photo exists, tapping it opens the preview instead of the camera; a
                    // replacement comes back from the preview as request 1.
                    if (isTakeFrontPic)
                    {
                        startPreview(frontPicFile);
                    }
                    else
                    {
                        takePhoto();
                    }
                    break;
                case R.id.sideContainerIV:
                    currentOperatePic = SIDE_PIC;
                    if (isTakeSidePic)
                    {
                        startPreview(sidePicFile);
                    }
                    else
                    {
                        takePhoto();
                    }
                    break;
                case R.id.containerStateLL:
                    showContainerStateDialog();
                    break;
                
                case R.id.scanSealNo1LL:
                    // The scanner result comes back as request 6 for either seal field; this flag
                    // tells onActivityResult which field to fill.
                    isScanSealNo1 = true;
                    openZxingAct();
                    break;
                case R.id.scanSealNo2LL:
                    isScanSealNo1 = false;
                    openZxingAct();
                    break;
                
                default:
                    break;
            }
        }
    }
    
    /**
     * 初始化数据
     */
    private void initData()
    {
        // A missing job ends the screen at once, since every request and the tallying record need
        // its jobId.
        curJob = (Job)getIntent().getSerializableExtra("job");
        if (curJob == null)
        {
            ToastUtil.showToast("数据出错", Toast.LENGTH_LONG);
            finish();
        }
        else
        {
            try
            {
                // The camera writes into this file; if its path cannot be obtained, the screen
                // closes and locating never starts.
                tempFile = new File(FilePathUtil.getTempImageFilePath());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                noSDCardExist();
                return;
            }
            
            initContainerStateArrs();
            
            // Locating starts automatically, so a position is usually chosen before the user
            // submits.
            getMyLocation();
        }
    }
    
    private void initContainerStateArrs()
    {
        // The picked text is sent as-is as the container state; preSubmitContainer only checks
        // that one was picked.
        containerStateArr = new String[] { "完好", "轻度残损", "重度残损" };
    }
    
    private void noSDCardExist()
    {
        ToastUtil.showToast(getResources().getString(R.string.no_sd_card), Toast.LENGTH_LONG);
        finish();
    }
    
    /**
     * 打开二维码扫描功能
     */
    private void openZxingAct()
    {
        Intent openCameraIntent = new Intent(this, CaptureActivity.class);
        // Request code 6 is matched in onActivityResult to read the scanned seal number.
        startActivityForResult(openCameraIntent, 6);
    }
    
    /**
     * 显示箱态对话框
     */
    private void showContainerStateDialog()
    {
        // The dialog and its list are built once and reused for later taps.
        if (selectContainerStateDialog == null)
        {
            selectContainerStateDialog = CustomDialogUtil.getSimpleTextLVDialog(this, "选择箱态");
            ListView lv = (ListView)selectContainerStateDialog.findViewById(R.id.simpleTextLV);
            SimpleTextAdapter adapter = new SimpleTextAdapter(this, containerStateArr);
            lv.setAdapter(adapter);
            
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The chosen entry is copied to containerStateTV, which is what submit reads.
                    containerStateTV.setText(containerStateArr[position]);
                    selectContainerStateDialog.dismiss();
                }
            });
        }
        
        if (!selectContainerStateDialog.isShowing())
        {
            // Any exception from show is printed instead of ending the screen.
            try
            {
                selectContainerStateDialog.show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    private void startPreview(File photoFile)
    {
        Intent intent = new Intent(this, Act_ImagePreview.class);
        intent.putExtra("photoFile", photoFile);
        // Request code 1: the preview may return a replacement file under newPhoto.
        startActivityForResult(intent, 1);
    }
    
    /**
     * 提交报箱数据之前的检查工作
     */
    private void preSubmitContainer()
    {
        // Checks run in a fixed order and stop at the first failure: state, container number,
        // first seal number, then front photo. The second seal number, the damage text and the
        // side photo are optional.
        String containerNo = containerNoET.getText().toString().trim();
        String sealNo = sealNoET.getText().toString().trim();
        String containerState = containerStateTV.getText().toString().trim();
        
        if (containerState.length() == 0)
        {
            AnimShakeUtil.shake(containerStateLL);
        }
        else if (containerNo.length() == 0)
        {
            containerNoET.requestFocus();
            AnimShakeUtil.shake(containerNoET);
        }
        else if (sealNo.length() == 0)
        {
            sealNoET.requestFocus();
            AnimShakeUtil.shake(sealNoET);
        }
        else if (!isTakeFrontPic)
        {
            AnimShakeUtil.shake(frontContainerIV);
            ToastUtil.showToast("请拍摄正面照片", Toast.LENGTH_SHORT);
        }
        else if (isTakeSidePic)
        {
            
            // With a side photo, only that file is uploaded here. Its id arrives in
            // onFinishedSucceed as what 18, which then sends the report; without a side photo the
            // report goes out directly with no file ids.
            RequestHttp.uploadFile(defaultCallbackHandler, ActionConfig.Action.SUBMIT_CONTAINER_NO.getName(),
                    sidePicFile);
        }
        else
        {
            submitContainerNo(null);
        }
    }
    
    private void submitContainerNo(ArrayList<String> fileIds)
    {
        // Values are uppercased here because the fields only display uppercase, and they are kept
        // in fields for saveTallyingInfo after success.
        containerNo = containerNoET.getText().toString().trim().toUpperCase(Locale.SIMPLIFIED_CHINESE);
        sealNo = sealNoET.getText().toString().trim().toUpperCase(Locale.SIMPLIFIED_CHINESE);
        sealNo2 = sealNo2ET.getText().toString().trim().toUpperCase(Locale.SIMPLIFIED_CHINESE);
        String containerPlace = containerPlaceET.getText().toString().trim();
        String containerState = containerStateTV.getText().toString().trim();
        String brokenDescription = damageET.getText().toString().trim();

        // Coordinates are sent as text, so 121.47 becomes "121.47", and with no fix they stay
        // "0.0". The front photo travels with this request, and fileIds is null when no side photo
        // was uploaded.
        RequestHttp.submitContainerNo(defaultCallbackHandler, curJob.jobId, containerState, brokenDescription,
                containerNo, sealNo, sealNo2, longitude + "", latitude + "", containerPlace, "bxh", frontPicFile,
                fileIds);
    }
    
    @Override
    public void onRequestStarted(int functionId)
    {
        // Every request disables submit so a second tap cannot send a duplicate;
        // onRequestAbsolutelyCompleted undoes this.
        submitLL.setEnabled(false);
        // The side-photo upload, id 18, shows its own loading text; other ids use the base dialog.
        if (functionId == 18)
        {
            showLoadingDialog("图片上传中");
        }
        else
        {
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
            case 10: // 报箱
                // A local tallying record is stored only for jobs with isTallying equal to 1,
                // using the values captured just before the request or the cache entry.
                if (curJob.isTallying == 1)
                {
                    saveTallyingInfo();
                }
                showToastAndDismissLoadingDialog("报箱成功！");
                notifyUpdateJob();
                break;
            
            case 18: // 侧面照片上传完成
                // The upload result is taken as the file id String and wrapped in a one-item list
                // for the report request.
                String fileId = (String)msgObj;
                ArrayList<String> fileIds = new ArrayList<String>();
                fileIds.add(fileId);
                submitContainerNo(fileIds);
                break;
            
            default:
                break;
        }
    }
    
    /**
     * 保存理货信息
     */
    private void saveTallyingInfo()
    {
        // Only job id, numbers, address and coordinates are stored and the other slots are null;
        // after a failed locate this stores the failure text with 0, 0.
        Tallying tallying = new Tallying(curJob.jobId, null, null, containerNo, sealNo, sealNo2, locationAddress,
                latitude, longitude, null, null);
        
        TallyingTable.insert(tallying);
    }
    
    private void notifyUpdateJob()
    {
        // RESULT_OK tells the caller the job changed; addFailedRequest reaches this too after
        // caching.
        setResult(RESULT_OK);
        finish();
    }
    
    @Override
    protected void onRequestErrored(int functionId)
    {
        // Errors, timeouts and server errors all end in the same offer to cache the report.
        super.onRequestErrored(functionId);
        showSaveDialog();
    }

    @Override
    protected void onRequestTimeOuted(int functionId)
    {
        super.onRequestTimeOuted(functionId);
        showSaveDialog();
    }
    
    @Override
    protected void onFinishedServerErrored(int functionId, String reason)
    {
        super.onFinishedErrored(functionId, reason);
        showSaveDialog();
    }
    
    private void showSaveDialog()
    {
        // When CacheUtils.needCache returns false, no dialog is offered and only the base handling
        // runs.
        if (CacheUtils.needCache())
        {
            if (saveDialog == null)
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
                        // The dialog is dismissed first, then the request is cached, which also
                        // finishes the screen through the success path.
                        addFailedRequest();
                    }
                    
                    @Override
                    public void button2function()
                    {
                        // Declining leaves the form untouched so the user can submit again.
                        saveDialog.dismiss();
                    }
                });
            }
            
            // A second failure while the dialog is already up does not show it again.
            if (!saveDialog.isShowing())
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
    }
    
    private void addFailedRequest()
    {
        // The form is read again here because a failed side-photo upload happens before
        // submitContainerNo runs, so the captured fields may not be filled yet.
        containerNo = containerNoET.getText().toString().trim().toUpperCase(Locale.SIMPLIFIED_CHINESE);
        sealNo = sealNoET.getText().toString().trim().toUpperCase(Locale.SIMPLIFIED_CHINESE);
        sealNo2 = sealNo2ET.getText().toString().trim().toUpperCase(Locale.SIMPLIFIED_CHINESE);
        String containerPlace = containerPlaceET.getText().toString().trim();
        String containerState = containerStateTV.getText().toString().trim();
        String brokenDescription = damageET.getText().toString().trim();

        // File ids are null because the side photo has not been uploaded; its path is stored in
        // the cache entry instead.
        String requestParams = RequestHttp.getSubmitContainerParams(curJob.jobId,
                containerState, brokenDescription, containerNo, sealNo, sealNo2, longitude + "", latitude + "",
                containerPlace, "bxh", null);
        
        // preSubmitContainer sends nothing without a front photo, so frontPicFile is set by the
        // time any request fails.
        String requestFilePath = frontPicFile.getAbsolutePath();
        String[] sides = sidePicFile == null ? null : new String[] { sidePicFile.getAbsolutePath() };
        // Cached under id 10, the report's own id, with the front path and, when present, the side
        // path in a one-item array.
        RequestCache requestCache = new RequestCache(10, requestParams, requestFilePath, sides);
        RequestCacheTable.add(requestCache);
        // Set before the screen finishes so onDestroy keeps the photo files that the cache entry
        // points to.
        isRequestCached = true;
        // Reuses the success path, so the tallying record, toast, RESULT_OK and finish happen as
        // after a real submit.
        onFinishedSucceed(10, null);
        notifyUpdateJobRequestCaches();
    }
    
    /**
     * 请求缓存数量更改了，通知作业列表改变UI
     */
    private void notifyUpdateJobRequestCaches()
    {
        // Posted only after the row has been added to RequestCacheTable.
        EventBus.getDefault().post(true, "UPDATE_JOB_REQUEST_CACHE");
    }
    
    /**
     * 获取我的地理位置信息
     */
    private void getMyLocation()
    {
        // Submit is blocked while locating. It is enabled again when an address is picked, when
        // locating reports an error or when the address dialog is cancelled.
        submitLL.setEnabled(false);
        // isLocating blocks further taps on the location row until an entry is picked, locating
        // fails or the dialog is cancelled.
        isLocating = true;
        containerPlaceET.setText("定位中...");
        containerPlaceET.setTextColor(getResources().getColor(R.color.blue_2685c9));
        
        if (mBLocationManager == null)
        {
            mBLocationManager = BMapUtil.createBLocationManager(getApplicationContext());
        }
        
        BMapUtil.locateWithGeoResult(mBLocationManager, locateWithGeoCallback);
    }
    
    /**
     * Receives a location fix together with its reverse-geocoding result; each outcome ends in
     * processLocationFailed or in the address dialog.
     */
    private BMapUtil.CallbackManager.LocateWithGeoCallback locateWithGeoCallback = new BMapUtil.CallbackManager.LocateWithGeoCallback()
    {
        
        @Override
        public void onSuccess(BDLocation location, ReverseGeoCodeResult result)
        {
            // Coordinates and address are stored before the dialog opens, so they are kept
            // whichever entry is picked, unless the dialog is cancelled.
            setLocationInfo(location);
            
            List<PoiInfo> poiInfos = result.getPoiList();
            if (poiInfos == null)
            {
                poiInfos = new ArrayList<PoiInfo>();
            }
            // The fix's own address is placed first, ahead of nearby points; a null point list
            // becomes a list holding only that entry.
            poiInfos.add(0, getMyLocationInfo());
            
            showLocationSuggesstionsDialog(poiInfos);
        }
        
        @Override
        public void onError(int errorCode, BDLocation location)
        {
            submitLL.setEnabled(true);
            // Error code 0 is handled as a failed locate. Any other code still comes with a usable
            // location, so only its own address is offered.
            if (errorCode == 0) // 定位失败
            {
                processLocationFailed();
            }
            else
            {
                setLocationInfo(location);
                
                showLocationSuggesstionsDialog(getOnlyMyLocationPoiList());
            }
        }
    };
    
    private void setLocationInfo(BDLocation location)
    {
        locationAddress = location.getAddrStr();
        longitude = location.getLongitude();
        latitude = location.getLatitude();
    }
    
    private PoiInfo getMyLocationInfo()
    {
        // Only the address is set and the name stays empty, so the dialog shows this entry as the
        // address alone.
        PoiInfo locationInfo = new PoiInfo();
        locationInfo.address = locationAddress;
        return locationInfo;
    }
    
    private List<PoiInfo> getOnlyMyLocationPoiList()
    {
        List<PoiInfo> poiInfos = new ArrayList<PoiInfo>();
        poiInfos.add(0, getMyLocationInfo());
        return poiInfos;
    }
    
    private void processLocationFailed()
    {
        // The failure text goes to both the field and locationAddress, and the coordinates are
        // zeroed, so a later submit or tallying record carries 0, 0.
        containerPlaceET.setText("定位失败");
        locationAddress = "定位失败";
        longitude = 0;
        latitude = 0;
        isLocating = false;
        submitLL.setEnabled(true);
    }
    
    /**
     * 显示提供给用户选择的地理位置信息
     * 
     * @param poiInfos
     */
    private void showLocationSuggesstionsDialog(List<PoiInfo> poiInfos)
    {
        // A new dialog is built for every result. Touching outside does not close it, and
        // cancelling it counts as a failed locate, which discards the stored fix.
        final Dialog dialog = CustomDialogUtil.getSimpleTextLVDialog(Act_SubmitContainerNo.this, "选择所在位置");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                processLocationFailed();
            }
        });
        
        ListView lv = (ListView)dialog.findViewById(R.id.simpleTextLV);
        
        // Each entry is the point's address with its name appended when present: address "X Road
        // 5" and name "Depot" give "X Road 5Depot". Entry 0, the fix itself, has no name.
        final String[] addressArr = new String[poiInfos.size()];
        for (int i = 0; i < poiInfos.size(); i++)
        {
            addressArr[i] = poiInfos.get(i).address;
            String name = poiInfos.get(i).name;
            if (!TextUtils.isEmpty(name))
            {
                addressArr[i] += name;
            }
        }
        
        SimpleTextAdapter adapter = new SimpleTextAdapter(Act_SubmitContainerNo.this, addressArr);
        lv.setAdapter(adapter);
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Picking an entry only sets the displayed text; the coordinates stay those of the
                // fix.
                dialog.dismiss();
                containerPlaceET.setTextColor(getResources().getColor(R.color.black_3d3d3d));
                containerPlaceET.setText(addressArr[position]);
                submitLL.setEnabled(true);
                isLocating = false;
            }
        });
        
        try
        {
            dialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 拍摄照片
     */
    private void takePhoto()
    {
        // The camera writes the full image into tempFile through EXTRA_OUTPUT, so the result
        // intent carries no image; request code 0 routes the result to saveImageToUploadPath.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 删除上一次拍照的临时文件
        if (tempFile.exists() && tempFile.isFile())
        {
            tempFile.delete();
        }
        
        // 指定本次拍照的临时文件
        Uri uri = Uri.fromFile(tempFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 0);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled or failed results are ignored for every request code, but the base method is
        // still called.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case 0:
                    // Without a compressed photo nothing is marked as taken.
                    if (!saveImageToUploadPath())
                    {
                        break;
                    }
                    
                    // The slot is chosen by currentOperatePic, set on the tap that opened the
                    // camera.
                    if (currentOperatePic == FRONT_PIC)
                    {
                        frontContainerIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        isTakeFrontPic = true;
                        frontContainerIV.setImageURI(Uri.fromFile(frontPicFile));
                    }
                    else
                    {
                        sideContainerIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        isTakeSidePic = true;
                        sideContainerIV.setImageURI(Uri.fromFile(sidePicFile));
                    }
                    break;
                case 1:
                    // The preview returns a replacement under newPhoto; without one, the current
                    // file and image stay.
                    if (data != null && data.getSerializableExtra("newPhoto") != null)
                    {
                        if (currentOperatePic == FRONT_PIC)
                        {
                            frontPicFile = (File)data.getSerializableExtra("newPhoto");
                            frontContainerIV.setImageURI(Uri.fromFile(frontPicFile));
                        }
                        else
                        {
                            sidePicFile = (File)data.getSerializableExtra("newPhoto");
                            sideContainerIV.setImageURI(Uri.fromFile(sidePicFile));
                        }
                    }
                    break;
                
                case 6: // 二维码
                    if (data != null)
                    {
                        String sealNo = data.getStringExtra("result");
                        // isScanSealNo1 was set by the scan button that was tapped, and the cursor
                        // moves to the end of the scanned text.
                        if (isScanSealNo1)
                        {
                            sealNoET.setText(sealNo);
                            sealNoET.setSelection(sealNo.length());
                        }
                        else
                        {
                            sealNo2ET.setText(sealNo);
                            sealNo2ET.setSelection(sealNo.length());
                        }
                    }
                    break;
                
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * 将暂存照片压缩并拷贝到上传路径
     */
    private boolean saveImageToUploadPath()
    {
        // Each compressed photo gets its own timestamp name in the upload folder, so front and
        // side photos end up in separate files even though both pass through tempFile.
        String toPath = null;
        try
        {
            toPath = FilePathUtil.getUploadPath() + System.currentTimeMillis() + ".jpeg";
        }
        catch (Exception e)
        {
            // If the upload folder cannot be resolved, the screen closes and false is returned.
            noSDCardExist();
            return false;
        }
        
        if (currentOperatePic == FRONT_PIC)
        {
            // Compresses at 80 into toPath; a null result returns false, so onActivityResult
            // leaves isTakeFrontPic as it was.
            frontPicFile = ImageCompressUtil.compressAndCopyImageFile(tempFile.getAbsolutePath(), toPath, 80);
            return frontPicFile != null;
        }
        else
        {
            sidePicFile = ImageCompressUtil.compressAndCopyImageFile(tempFile.getAbsolutePath(), toPath, 80);
            return sidePicFile != null;
        }
    }
    
    @Override
    protected void onDestroy()
    {
        // The camera temp file is always removed; compressed photos are removed only when no
        // cached request still refers to them.
        FilePathUtil.deleteFile(tempFile);
        if (!isRequestCached)
        {
            FilePathUtil.deleteFile(frontPicFile);
            FilePathUtil.deleteFile(sidePicFile);
        }
        
        super.onDestroy();
    }
}
