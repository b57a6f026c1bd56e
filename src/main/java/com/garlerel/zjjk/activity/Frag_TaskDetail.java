/*
 * Shows one job of a truck order and moves the driver through that job's next step. The host
 * activity hands over the order and the job through setJobData before the view is created.
 * onCreateView then binds the views, wires the listeners and fills the text and buttons from the
 * job's type and status. A button click first lets SyncRequestCacheManager upload any cached
 * operations, then runs the chosen action: opening another screen for a result, locating the
 * device and letting the driver pick an address before sending a request, or sending a request
 * directly. Replies and activity results move job.status forward, save the order through
 * TruckOrderTable and post EventBus updates, and failed requests can be cached and applied
 * locally.
 */
package com.garlerel.zjjk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.garlerel.zjjk.bean.JobStatus;
import com.garlerel.zjjk.bean.JobType;
import com.garlerel.zjjk.bean.RequestCache;
import com.garlerel.zjjk.bean.TruckOrder;
import com.garlerel.zjjk.bean.TruckOrderStatus;
import com.garlerel.zjjk.db.RequestCacheTable;
import com.garlerel.zjjk.db.TruckOrderTable;
import com.garlerel.zjjk.network.RequestHttp;
import com.garlerel.zjjk.network.SyncRequestCacheManager;
import com.garlerel.zjjk.util.CacheUtils;
import com.garlerel.zjjk.util.CustomDialogUtil;
import com.garlerel.zjjk.util.DateUtil;
import com.garlerel.zjjk.util.Logger;
import com.garlerel.zjjk.util.SPRequestUtil;
import com.garlerel.zjjk.util.ToastUtil;
import com.garlerel.zjjk.view.QueRenDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends Frag_Base. The request hooks it overrides below (onRequestStarted, onFinishedSucceed and
 * the error callbacks) receive the functionId of the request they report on, and each RequestHttp
 * call here is given defaultCallbackHandler.
 */
public class Frag_TaskDetail extends Frag_Base {
    private View rootView;
    private TextView jobCode, billNo, containerNo, containerType, containerSize, jobType, goodsCount, isTallyingTv;
    private TextView containerDescription, deliveryDescription, destinationDescription, plateNum, goodsName, contactPhone,
            contactMan, remark, goodsType, goodsWeight, trailerNum;
    /**
     * The job shown and its parent order. Both must be set through setJobData before onCreateView
     * runs. updateStatus changes job.status in place and then writes the order back to
     * TruckOrderTable.
     */
    private Job job;
    private Button stopBtn, submitBtn, estimateTimeBtn;
    /**
     * Resolved in initData before setTaskContent runs, because getDescriptionHtmlStr embeds it in
     * every description line. Until then it is 0.
     */
    private int darkBlueColor;
    private FragmentAct_TaskDetail parentAct;
    private TruckOrder truckOrder;
    private LinearLayout btnContainerLL;
    /**
     * The two code rows both open Act_GenerateBarcode. showOrHideBtnContent disables them when
     * this job is not the order's current turn.
     */
    private RelativeLayout btnGenerateBarcodeRL, reservationcodeRL;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_task_detail, container, false);
        parentAct = (FragmentAct_TaskDetail) getActivity();
        // The callback handler is set up before initMonitor and initData, since any later step can
        // send a request. initView must come before both of those, because they use the bound
        // views.
        initHttpCallbackHandler();
        initView();
        initMonitor();
        initData();
        return rootView;
    }

    /**
     * Must be called before the view is created. initData toasts and finishes the host when job is
     * null. showOrHideBtnContent reads truckOrder without a null check.
     */
    public void setJobData(TruckOrder order, Job job) {
        truckOrder = order;
        this.job = job;
    }

    private void initView() {
        jobCode = (TextView) rootView.findViewById(R.id.jobCode);
        billNo = (TextView) rootView.findViewById(R.id.billNo);
        containerNo = (TextView) rootView.findViewById(R.id.containerNo);
        containerType = (TextView) rootView.findViewById(R.id.containerType);
        containerSize = (TextView) rootView.findViewById(R.id.containerSize);
        jobType = (TextView) rootView.findViewById(R.id.jobType);


        //三个任务执行描述
        containerDescription = (TextView) rootView.findViewById(R.id.containerDescription);
        deliveryDescription = (TextView) rootView.findViewById(R.id.deliveryDescription);
        destinationDescription = (TextView) rootView.findViewById(R.id.destinationDescription);


        //执行车次，车牌号
        plateNum = (TextView) rootView.findViewById(R.id.plateNum);
        //货物名称，货物类型，货物毫重，货物数量
        goodsName = (TextView) rootView.findViewById(R.id.goodsName);
        goodsType = (TextView) rootView.findViewById(R.id.goodsType);
        goodsWeight = (TextView) rootView.findViewById(R.id.goodsWeight);
        goodsCount = (TextView) rootView.findViewById(R.id.goodsCount);
        //联系人和手机号
        contactMan = (TextView) rootView.findViewById(R.id.contactMan);
        contactPhone = (TextView) rootView.findViewById(R.id.contactPhone);
        //备注
        remark = (TextView) rootView.findViewById(R.id.remark);
        //挂车编号
        trailerNum = (TextView) rootView.findViewById(R.id.trailerNum);
        //是否需要理货
        isTallyingTv = (TextView) rootView.findViewById(R.id.isTallyingTv);


        stopBtn = (Button) rootView.findViewById(R.id.stopBtn);
        submitBtn = (Button) rootView.findViewById(R.id.submitBtn);
        estimateTimeBtn = (Button) rootView.findViewById(R.id.estimateTimeBtn);
        btnContainerLL = (LinearLayout) rootView.findViewById(R.id.btnContainerLL);
        btnGenerateBarcodeRL = (RelativeLayout) rootView.findViewById(R.id.generateBarcodeRL);

        reservationcodeRL = (RelativeLayout) rootView.findViewById(R.id.reservationcodeRL);
        // The reservation row starts hidden, and nothing in this class makes it visible again.
        rootView.findViewById(R.id.reservationcodeRL).setVisibility(View.GONE);
    }

    private void initData() {
        // With no job, no content or buttons are set up; the host activity is simply closed.
        if (job == null) {
            ToastUtil.showToast("数据错误", Toast.LENGTH_SHORT);
            parentAct.finish();
        } else {
            // The color is read before the content is built, so the description HTML gets the real
            // color value.
            darkBlueColor = getResources().getColor(R.color.blue_0d345d);
            showOrHideBtnContent();
            setTaskContent(job);
        }
    }

    /** 根据订单或任务的状态显示任务的信息和操作按钮
     */
    private void showOrHideBtnContent() {
        JobStatus jobStatus = JobStatus.fromValue(job.status);
        // A status that JobStatus cannot map hides the action buttons and shows a long toast
        // naming the unknown status.
        if (jobStatus == JobStatus.UNKNOWN) {
            ToastUtil.showToast("异常任务：" + JobStatus.UNKNOWN.getStatusName(), Toast.LENGTH_LONG);
            btnContainerLL.setVisibility(View.GONE);
        } else {
            // Action buttons stay only while the order is in DISPATCH_CAR and isCurJobInTurn
            // accepts this job. This method only ever hides or disables views, so once the buttons
            // are hidden after a status change they stay hidden in this view.
            if (truckOrder.status != TruckOrderStatus.DISPATCH_CAR.getValue()) {
                btnContainerLL.setVisibility(View.GONE);
            } else if (!truckOrder.isCurJobInTurn(job)) {
                btnGenerateBarcodeRL.setEnabled(false);
                reservationcodeRL.setEnabled(false);
                btnContainerLL.setVisibility(View.GONE);
            }
            // A finished job loses both the action row and the estimate button. Any other job gets
            // its submit label from its status.
            if (job.hasFinished()) {
                btnContainerLL.setVisibility(View.GONE);
                estimateTimeBtn.setVisibility(View.GONE);
            } else {
                setSubmitBtnText(jobStatus);
            }
        }
    }

    private void setSubmitBtnText(JobStatus jobStatus) {
        // The estimate button is hidden first, so only the ARRIVED case with SEND_GOODS or
        // PICK_GOODS brings it back.
        estimateTimeBtn.setVisibility(View.GONE);
        String btnText = "";
        JobType curJobType = JobType.fromValue(job.jobType);
        int curWorkType = truckOrder.workType;
        switch (jobStatus) {
            case DISPATCH_CAR:
                // && binds before ||, so this matches ADD_TRAILER in any work type, or PICK_GOODS
                // in a TWOWAY order. For example, TWOWAY plus PICK_GOODS shows "到达" (arrive),
                // which submitTaskOperate answers with locateForArrive. PICK_GOODS in any other
                // work type falls to the last else and shows "报箱号".
                if (curJobType == JobType.ADD_TRAILER || TruckOrder.WorkType.TWOWAY.getValue() == curWorkType && curJobType == JobType.PICK_GOODS) {
                    //加挂与卸货
                    btnText = "到达";
                } else if (curJobType == JobType.PICK_PERSON) {
                    btnText = "接人";
                } else if (curJobType == JobType.SEND_GOODS) {
                    btnText = "确认箱号";
                } else {
                    btnText = "报箱号";
                }
                break;
            case SUBMIT_CONTAINER_NO:
                btnText = "到达";
                break;
            case ARRIVED:
                // With tallying required, the label is "理货" and the case breaks. Without tallying
                // there is no break, so control falls into TALLING; for example, a SEND_GOODS job
                // that arrived without tallying shows "签收". The estimate button is offered on both
                // paths.
                if (job.isTallying == 1) {
                    btnText = "理货";
                    showEstimateTimeBtn(curJobType);
                    break;
                } else
                    showEstimateTimeBtn(curJobType);
            case TALLING:
                if (curJobType == JobType.SEND_GOODS) {
                    btnText = "签收";
                } else if (curJobType == JobType.PICK_GOODS) {
                    btnText = "完成装货";
                } else if (curJobType == JobType.ADD_TRAILER) {
                    btnText = "加挂";
                } else if (curJobType == JobType.PICK_EMPTY_CONTAINER) {
                    btnText = "完成";
                }
                break;
            // SIGNED and LOADED share one label. It is the drop-trailer label when trailerAllowed
            // is 1 and the return label otherwise, matching the two branches in submitTaskOperate.
            case SIGNED:
            case LOADED:
                if (job.trailerAllowed == 1) {
                    btnText = "甩挂";
                } else {
                    btnText = "返场";
                }
                break;

            case ADD_TRAILER:
                btnText = "返场";
                break;

            case PICK_PERSON:
                btnText = "送达";
                break;
        }
        // A status with no case, or a job type no branch matches, leaves btnText empty, so the
        // button shows no text.
        submitBtn.setText(btnText);
    }

    private void showEstimateTimeBtn(JobType curJobType) {
        // Only SEND_GOODS and PICK_GOODS jobs get the estimate button, labelled for the unloading
        // or the loading time.
        if (curJobType == JobType.SEND_GOODS) {
            estimateTimeBtn.setVisibility(View.VISIBLE);
            estimateTimeBtn.setText("预计卸货时间");
        } else if (curJobType == JobType.PICK_GOODS) {
            estimateTimeBtn.setVisibility(View.VISIBLE);
            estimateTimeBtn.setText("预计装货时间");
        }
    }

    private void setTaskContent(Job job) {

        // Runs once, from initData. Views set to GONE here are never shown again in this view.
        JobType jobType = JobType.fromValue(job.jobType);

        //为提箱，延移等动作赋值
        String time = getTimeStr(job.containerTime);
        String timeType = getTimeTypeStr(job.containerTimeType);
        String place = job.containerPlace;
        String what;
        // The first line's verb depends on the type: "接人" for PICK_PERSON, "加挂" for ADD_TRAILER,
        // and "提箱" for every other type.
        if (jobType == JobType.PICK_PERSON) {
            what = "接人";
        } else if (jobType == JobType.ADD_TRAILER) {
            what = "加挂";
        } else {
            what = "提箱";
        }
        containerDescription.setText(Html.fromHtml(getDescriptionHtmlStr(time, timeType, place, what)));

        //装货、配送描述赋值
        time = getTimeStr(job.deliveryTime);
        timeType = getTimeTypeStr(job.deliveryTimeType);
        place = job.deliveryPlace;
        // The middle line reuses the delivery time and place. It is hidden for types with no
        // separate loading or delivery stop. A type with no case leaves the line as the layout has
        // it.
        switch (jobType) {
            case PICK_GOODS:
                deliveryDescription.setText(Html.fromHtml(getDescriptionHtmlStr(time, timeType, place, "装货")));
                break;
            case SEND_GOODS:
                deliveryDescription.setText(Html.fromHtml(getDescriptionHtmlStr(time, timeType, place, "配送")));
                break;
            case ADD_TRAILER:
            case PICK_PERSON:
            case PICK_EMPTY_CONTAINER:
                deliveryDescription.setVisibility(View.GONE);
                break;
        }
        // The type badge takes its text from the enum's name and its background from the enum's
        // bgColor resource.
        this.jobType.setText(jobType.name);
        this.jobType.setBackgroundColor(getResources().getColor(jobType.bgColor));


        //返场赋值
        time = getTimeStr(job.destinationTime);
        timeType = getTimeTypeStr(job.destinationTimeType);
        place = job.destinationPlace;
        what = "返场";
        // PICK_PERSON and PICK_EMPTY_CONTAINER end with "送达" (deliver); all other types end with
        // "返场" (return to the yard).
        if (jobType == JobType.PICK_PERSON || jobType == JobType.PICK_EMPTY_CONTAINER)
            what = "送达";
        destinationDescription.setText(Html.fromHtml(getDescriptionHtmlStr(time, timeType, place, what)));
        if (job.isTallying == 1)
            isTallyingTv.setVisibility(View.VISIBLE);
        else
            isTallyingTv.setVisibility(View.GONE);

        //信息赋值
        if (jobType == JobType.PICK_EMPTY_CONTAINER) {
            trailerNum.setText("挂车车牌：" + job.trailerNumber);
            billNo.setVisibility(View.GONE);
            containerNo.setVisibility(View.GONE);
            containerType.setText("箱体类型：" + job.containerType);
            containerSize.setText("箱体尺寸：" + job.containerSize);
            goodsName.setVisibility(View.GONE);
            goodsType.setVisibility(View.GONE);
            goodsWeight.setVisibility(View.GONE);
            goodsCount.setVisibility(View.GONE);
        } else if (jobType == JobType.PICK_PERSON) {
            trailerNum.setVisibility(View.GONE);
            billNo.setVisibility(View.GONE);
            containerNo.setVisibility(View.GONE);
            containerType.setVisibility(View.GONE);
            containerSize.setVisibility(View.GONE);
            goodsName.setVisibility(View.GONE);
            goodsType.setVisibility(View.GONE);
            goodsWeight.setVisibility(View.GONE);
            goodsCount.setText("人员数量：" + job.goodsCount + " (人)");
        } else if (jobType == JobType.ADD_TRAILER) {
            trailerNum.setText("挂车车牌：" + job.trailerNumber);
            billNo.setText("提单号码：" + job.billNo);
            containerNo.setText("集装箱号：" + job.containerNo);
            containerType.setVisibility(View.GONE);
            containerSize.setVisibility(View.GONE);
            goodsName.setVisibility(View.GONE);
            goodsType.setVisibility(View.GONE);
            goodsWeight.setVisibility(View.GONE);
            goodsCount.setVisibility(View.GONE);
        } else if (jobType == JobType.SEND_GOODS) {
            trailerNum.setText("挂车车牌：" + job.trailerNumber);
            billNo.setText("提单号码：" + job.billNo);
            containerNo.setText("集装箱号：" + job.containerNo);
            containerType.setText("箱体类型：" + job.containerType);
            containerSize.setText("箱体尺寸：" + job.containerSize);
            goodsName.setText("货物名称：" + job.goodsName);
            goodsType.setText("货物类型：" + job.goodsType);
            goodsWeight.setText("货物重量：" + job.goodsWeight + " (公斤)");
            goodsCount.setText("货物数量：" + job.goodsCount + " (" + job.goodsUnit + ")");
        } else {
            // The container number is shown only for a PICK_GOODS job that is FINISHED in an order
            // that is not TWOWAY. For example, a finished PICK_GOODS job in a TWOWAY order goes to
            // the else branch and has its container number hidden. Any type reaching this else
            // branch also takes that path.
            if (JobStatus.fromValue(job.status) == JobStatus.FINISHED && truckOrder.workType != TruckOrder.WorkType.TWOWAY.getValue() && jobType == JobType.PICK_GOODS) {
                //如果已完成操作
                trailerNum.setText("挂车车牌：" + job.trailerNumber);
                billNo.setText("提单号码：" + job.billNo);
                containerNo.setText("集装箱号：" + job.containerNo);
                containerType.setText("箱体类型：" + job.containerType);
                containerSize.setText("箱体尺寸：" + job.containerSize);
                goodsName.setText("货物名称：" + job.goodsName);
                goodsType.setText("货物类型：" + job.goodsType);
                goodsWeight.setText("货物重量：" + job.goodsWeight + " (公斤)");
                goodsCount.setText("货物数量：" + job.goodsCount + " (" + job.goodsUnit + ")");
            } else {
                trailerNum.setText("挂车车牌：" + job.trailerNumber);
                billNo.setText("提单号码：" + job.billNo);
                containerNo.setVisibility(View.GONE);
                containerType.setText("箱体类型：" + job.containerType);
                containerSize.setText("箱体尺寸：" + job.containerSize);
                goodsName.setText("货物名称：" + job.goodsName);
                goodsType.setText("货物类型：" + job.goodsType);
                goodsWeight.setText("货物重量：" + job.goodsWeight + " (公斤)");
                goodsCount.setText("货物数量：" + job.goodsCount + " (" + job.goodsUnit + ")");
            }
        }
        plateNum.setText("执行车辆：" + truckOrder.plateNum);
        jobCode.setText("任务单号：" + job.jobCode);
        contactMan.setText("联系人员：" + job.contactMan);
        contactPhone.setText(Html.fromHtml(getPhoneHtmlStr(job.contactPhone)));
        // A null or empty memo leaves only the "备注：" prefix.
        remark.setText("备注：" + (TextUtils.isEmpty(job.memo) ? "" : job.memo));
        contactPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call. If no app handles the intent, startActivity throws, and the catch
                    // turns that into a toast.
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + job.contactPhone));
                    getActivity().startActivity(dialIntent);
                } catch (Exception e) {
                    ToastUtil.showToast("未找到拨号应用！", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private String getPhoneHtmlStr(String phoneNumStr) {
        // The color int from resources is put straight into the font tag. The string is later
        // passed through Html.fromHtml, as for the description lines.
        return "<html><body>联系人员：<font color=" + (getResources().getColor(R.color.blue_0b64a4)) + ">" + phoneNumStr + "</font></body></html>";
    }

    private String getDescriptionHtmlStr(String time, String timeType, String place, String what) {
        // Builds "<time> <timeType> 到 <place> <what>", with the time part and the place colored
        // darkBlueColor. For example, a containerTime of 0 with an unrecognized containerTimeType
        // gives "无时间要求 无要求 到 <place> 提箱".
        return "<html><body><font color=" + darkBlueColor + ">" + time + " "
                + timeType + "</font> 到  <font color=" + darkBlueColor
                + ">" + place + "</font> " + what + "</body></html>";
    }

    /**
     * 获取要求到达时间的类型(准时或提前)
     */

    private String getTimeTypeStr(int timeType) {
        String timeTypeStr;
        // Any value other than BEFORE or ON_TIME, including an unset 0 if that matches neither
        // constant, is shown as "无要求".
        switch (timeType) {
            case Job.TimeType.BEFORE:
                timeTypeStr = "提前";
                break;
            case Job.TimeType.ON_TIME:
                timeTypeStr = "准时";
                break;
            default:
                timeTypeStr = "无要求";
                break;
        }
        return timeTypeStr;
    }

    /**
     * 获取要求到达的时间
     */

    private String getTimeStr(long time) {
        // A time of 0 means no required time. Any other value is formatted with
        // DateUtil.PATTERN_3.
        return time == 0 ? "无时间要求" : DateUtil.convertLongTime2Str(time,
                DateUtil.PATTERN_3);
    }

    private void initMonitor() {
        // The three buttons share one listener, which branches on the view id. The two code rows
        // have their own listeners instead, so they skip the cache check.
        ClickListener listener = new ClickListener();
        stopBtn.setOnClickListener(listener);
        submitBtn.setOnClickListener(listener);
        estimateTimeBtn.setOnClickListener(listener);
        btnGenerateBarcodeRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Act_GenerateBarcode.class);
                intent.putExtra("jobCode", job.jobCode);
                startActivity(intent);
            }
        });
        reservationcodeRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Act_GenerateBarcode.class);
                intent.putExtra("jobCode", job.jobCode);
                // The reservation row opens the same screen as the barcode row and adds type 1.
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        // The cache manager is created once per view, and its callback resumes the click that was
        // deferred while cached operations upload.
        syncRequestCacheManager = new SyncRequestCacheManager(getContext());
        syncRequestCacheManager.setSyncCallback(new JobRequestCachesCallback());
    }

    /**
     * Stores the clicked id before checking caches, because the action may run later from
     * JobRequestCachesCallback.onFinish instead of right away.
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickViewId = v.getId();
            checkRequestCaches();
        }
    }

    /**
     * Read by checkRequestCaches and by the cache callback. stopBtn reports an exception,
     * submitBtn runs the status step, and any other id (the estimate button) opens the
     * estimate-time screen.
     */
    private int clickViewId;
    private SyncRequestCacheManager syncRequestCacheManager;

    private class JobRequestCachesCallback implements SyncRequestCacheManager.SyncRequestCallback {
        @Override
        public void onStart(String msg) {
            showLoadingDialog(msg);
        }

        @Override
        public void onFinish(boolean success, String msg) {
            // Whether the cached upload succeeded or not, the toast is shown, the cache event is
            // posted and the deferred action still runs, so a failed upload does not block the
            // driver's click.
            if (success)
                showToastAndDismissLoadingDialog("缓存任务操作提交成功！");
            else
                showToastAndDismissLoadingDialog(msg);
            notifyUpdateJobRequestCaches();
            if (clickViewId == R.id.stopBtn)
                reportException();
            else if (clickViewId == R.id.submitBtn) {
                submitTaskOperate(JobStatus.fromValue(job.status));
            } else {
                submitEstimateTime();
            }
        }

        @Override
        public void onSessionError() {
            // A session error is passed to the base handler with functionId 0, and the deferred
            // action is not run.
            onFinishedSessionErrored(0);
        }
    }

    private void checkRequestCaches() {
        // True means an upload of cached operations has started. The action then waits for
        // onFinish; otherwise it runs now.
        if (syncRequestCacheManager.startUploadJobRequestCachesIfNeed()) {
            ToastUtil.showToast("检测到您有未提交的缓存任务操作，为您提交！", Toast.LENGTH_LONG);
        } else {
            if (clickViewId == R.id.stopBtn)
                reportException();
            else if (clickViewId == R.id.submitBtn) {
                submitTaskOperate(JobStatus.fromValue(job.status));
            } else {
                submitEstimateTime();
            }
        }
    }

    private void submitEstimateTime() {
        Intent intent = new Intent(getActivity(), Act_SubmitEstimateTime.class);
        // The whole Job goes to the next screen as an extra, so Job has to be Serializable or
        // Parcelable for putExtra to accept it.
        intent.putExtra("job", job);
        startActivity(intent);
    }

    private void reportException() {
        Intent intent = new Intent(getActivity(), Act_ReportException.class);
        intent.putExtra("job", job);
        startActivity(intent);
    }

    private void submitThrowTrailer() {
        // Reached from the address dialog or from the location error path. Only an empty address
        // stops the request. Unlike the other submitters it does not store the returned request
        // string, in line with functionId 20 being kept out of caching below.
        if (TextUtils.isEmpty(locationAddress)) {
            Logger.d("tag", "longitude = " + longitude + ",latitude = " + latitude + "...locationAddress");
            ToastUtil.showToast("定位失败，无法甩挂", Toast.LENGTH_SHORT);
        } else {
            RequestHttp.throwTrailer(defaultCallbackHandler, job.jobId,
                    job.trailerId, "" + longitude, "" + latitude, locationAddress);
        }
    }

    private void submitAddTrailer() {
        // Sends the job's own container coordinates and place rather than a device fix, which is
        // why no location step precedes adding a trailer.
        requestParams = RequestHttp.addTrailer(defaultCallbackHandler, job.jobId,
                job.trailerId, "" + job.containerLongitude, "" + job.containerLatitude, job.containerPlace);
    }

    /**
     * Mirrors setSubmitBtnText case for case, so the label shown matches the action taken. A step
     * either opens a screen for a result (codes 4, 5, 8), locates first and then sends a request,
     * or sends a request directly. A status with no case, such as FINISHED, does nothing.
     */
    private void submitTaskOperate(JobStatus jobStatus) {
        JobType curJobType = JobType.fromValue(job.jobType);
        int curWorkType = truckOrder.workType;
        switch (jobStatus) {
            case DISPATCH_CAR:
                if (curJobType == JobType.PICK_PERSON) {
                    locateForPickPerson();
                } else if (curJobType == JobType.ADD_TRAILER || TruckOrder.WorkType.TWOWAY.getValue() == curWorkType && curJobType == JobType.PICK_GOODS) {
                    locateForArrive();
                } else if (curJobType == JobType.SEND_GOODS) {
                    confirmContainerNo();
                } else {
                    submitContainer();
                }
                break;
            case SUBMIT_CONTAINER_NO:
                locateForArrive();
                break;
            // Same fall-through as in setSubmitBtnText: without tallying, ARRIVED goes straight to
            // the TALLING actions.
            case ARRIVED:
                if (job.isTallying == 1) {
                    submitTallying();
                    break;
                }
            case TALLING:
                if (curJobType == JobType.SEND_GOODS) {
                    submitSign();
                } else if (curJobType == JobType.PICK_GOODS) {
                    loadedGoods();
                } else if (curJobType == JobType.ADD_TRAILER) {
                    submitAddTrailer();
                } else if (curJobType == JobType.PICK_EMPTY_CONTAINER) {
                    submitFinish();
                }
                break;
            case SIGNED:
            case LOADED:
                if (job.trailerAllowed == 1) {
                    locateForSubmitThrowTrailer();
                } else {
                    submitFinish();
                }
                break;
            case ADD_TRAILER:
                submitFinish();
                break;
            case PICK_PERSON:
                locateForDeliveryPerson();
                break;
        }
    }

    private void loadedGoods() {
        // The request string is kept in requestParams so that addFailedRequest can cache it if the
        // call fails.
        requestParams = RequestHttp.loadedGoods(defaultCallbackHandler, job.jobId);
    }

    private void locateForDeliveryPerson() {
        // locationBelong tells the location callbacks which request to send once an address is
        // known, and getMyLocation starts the fix.
        locationBelong = LocationBelong.DELIVERY_PERSON;
        getMyLocation();
    }

    private void locateForSubmitThrowTrailer() {
        locationBelong = LocationBelong.THROW_TRAILER;
        getMyLocation();
    }

    private void deliveryPerson() {
        // The coordinates go out as strings through "" + double. After a failed fix they are "0.0"
        // and the address is "定位失败".
        requestParams = RequestHttp.deliveryPerson(defaultCallbackHandler, job.jobId,
                "" + longitude, "" + latitude, locationAddress);
    }

    private void locateForPickPerson() {
        locationBelong = LocationBelong.PICK_PERSON;
        getMyLocation();
    }

    private void pickPerson() {
        requestParams = RequestHttp.pickPerson(defaultCallbackHandler, job.jobId,
                "" + longitude, "" + latitude, locationAddress);
    }

    private void submitContainer() {
        Intent intent = new Intent(parentAct, Act_SubmitContainerNo.class);
        intent.putExtra("job", job);
        // Both container screens use request code 4, so onActivityResult moves either one to
        // SUBMIT_CONTAINER_NO.
        startActivityForResult(intent, 4);
    }

    private void confirmContainerNo() {
        Intent intent = new Intent(parentAct, Act_ConfirmContainerNo.class);
        intent.putExtra("job", job);
        startActivityForResult(intent, 4);
    }

    private void submitTallying() {
        Intent intent = new Intent(parentAct, Act_SubmitTallying.class);
        intent.putExtra("jobId", job.jobId);
        // Only the job id is passed. Result code 8 moves the job to TALLING.
        startActivityForResult(intent, 8);
    }

    private void locateForArrive() {
        locationBelong = LocationBelong.ARRIVE;
        getMyLocation();
    }

    private void submitArrive() {
        requestParams = RequestHttp.submitArrive(defaultCallbackHandler, job.jobId,
                "" + longitude, "" + latitude, locationAddress);
    }

    private void submitSign() {
        Intent intent = new Intent(parentAct, Act_SubmitReceipt.class);
        intent.putExtra("job", job);
        // Result code 5 moves the job to SIGNED.
        startActivityForResult(intent, 5);
    }

    private void submitFinish() {
        requestParams = RequestHttp.finishJob(defaultCallbackHandler, job.jobId);
    }

    @Override
    protected void onRequestStarted(int functionId) {
        // Blocks repeat submissions while a request runs. The estimate button is left enabled.
        showLoadingDialog("正在提交");
        stopBtn.setEnabled(false);
        submitBtn.setEnabled(false);
    }

    @Override
    protected void onRequestAbsolutelyCompleted(int functionId) {
        // Re-enables both buttons when the base reports that the request is over.
        stopBtn.setEnabled(true);
        submitBtn.setEnabled(true);
    }

    @Override
    protected void onFinishedDataExpired(int functionId, String msg) {
        // After the base handling, every cached truck order is deleted and the stored last query
        // time is reset to 0.
        super.onFinishedDataExpired(functionId, msg);
        TruckOrderTable.deleteAll();
        SPRequestUtil.setMyJobLastQueryTime(0);
    }

    @Override
    protected void onFinishedSucceed(int functionId, Object obj) {
        String toastStr = "";
        // Ids 13, 20 and 24 end the job through onJobFinished; ids 11, 19, 23 and 26 only advance
        // its status. An id with no case leaves the toast text empty, but the refresh below still
        // runs.
        switch (functionId) {
            case 11:
                toastStr = "到达成功！";
                updateStatus(JobStatus.ARRIVED);
                break;
            case 13:
                toastStr = "任务已成功完成！";
                onJobFinished(JobStatus.FINISHED);
                break;
            case 20:
                toastStr = "甩挂成功！";
                onJobFinished(JobStatus.THROW_TRAILER);
                // After a trailer drop the host activity closes. If the job list is still open, it
                // is closed too and Act_DotList is started. The toast and refresh after the switch
                // still run.
                getActivity().finish();
                if(Act_JobList.instance!=null&&!Act_JobList.instance.isFinishing()){
                    Act_JobList.instance.finish();
                    startActivity(new Intent(getContext(), Act_DotList.class));
                }
                break;
            case 19:
                toastStr = "加挂成功！";
                updateStatus(JobStatus.ADD_TRAILER);
                break;
            case 24:
                toastStr = "送达成功！";
                onJobFinished(JobStatus.DELIVERY_PERSON);
                break;
            case 26:
                toastStr = "完成装货成功！";
                updateStatus(JobStatus.LOADED);
                break;
            case 23:
                toastStr = "接人成功！";
                updateStatus(JobStatus.PICK_PERSON);
                break;
        }
        showToastAndDismissLoadingDialog(toastStr);
        notifyUpdateMyJob();
    }

    private void updateStatus(JobStatus jobStatus) {
        // The status is written to the job first, so the order's updateJobStatus and the table
        // update both see the new value.
        job.status = jobStatus.getValue();
        truckOrder.updateJobStatus(job);
        TruckOrderTable.update(truckOrder);
    }

    private void notifyUpdateMyJob() {
        // Recomputes the buttons for the new status, hands the job to the host through updataJob
        // and posts the order under "UPDATE_MY_TASK".
        showOrHideBtnContent();
        parentAct.updataJob(job);
        EventBus.getDefault().post(truckOrder, "UPDATE_MY_TASK");
    }

    /** 完成、甩挂或送达时调用此方法
     */
    private void onJobFinished(JobStatus jobStatus) {
        updateStatus(jobStatus);
        // When every job of the order is finished, the order row is deleted by mainJobId and true
        // is posted under "UPDATE_HISTORY_TASK".
        if (truckOrder.isAllJobsFinished()) {
            TruckOrderTable.deleteById(truckOrder.mainJobId);
            notifyUpdateMyFinishJob();
        }
    }

    private void notifyUpdateMyFinishJob() {
        EventBus.getDefault().post(true, "UPDATE_HISTORY_TASK");
    }

    /**
     * Status change coming from outside this fragment. SUBMIT_CONTAINER_NO, SIGNED and TALLING are
     * ignored. Other statuses are saved and the buttons recomputed, but unlike the success path it
     * neither calls parentAct.updataJob nor posts "UPDATE_MY_TASK".
     */
    public void relativeJobUpdate(int jobStatus) {
        JobStatus status = JobStatus.fromValue(jobStatus);
        if (status == JobStatus.SUBMIT_CONTAINER_NO || status == JobStatus.SIGNED || status == JobStatus.TALLING) {
            return;
        }
        updateStatus(status);
        showOrHideBtnContent();
        if (truckOrder.isAllJobsFinished()) {
            TruckOrderTable.deleteById(truckOrder.mainJobId);
            notifyUpdateMyFinishJob();
        }

    }

    @Override
    protected void onRequestErrored(int functionId) {
        super.onRequestErrored(functionId);
        // Network errors, timeouts and server errors all end in the same offer to cache the
        // operation.
        if (functionId != 20) {//甩挂不进入本地缓存
            showSaveDialog(functionId);
        }

    }

    @Override
    protected void onRequestTimeOuted(int functionId) {
        super.onRequestTimeOuted(functionId);
        if (functionId != 20) {//甩挂不进入本地缓存
            showSaveDialog(functionId);
        }
    }

    @Override
    protected void onFinishedServerErrored(int functionId, String errorMsg) {
        super.onFinishedErrored(functionId, errorMsg);
        if (functionId != 20) {//甩挂不进入本地缓存
            showSaveDialog(functionId);
        }
    }

    /**
     * The button handlers keep the requestId given when the dialog was built. Both buttons set the
     * field back to null, so the next failure builds a new dialog.
     */
    private QueRenDialog saveDialog;

    private void showSaveDialog(final int requestId) {
        // The offer appears only when CacheUtils.needCache() is true. Otherwise a failure ends
        // with the base handling alone.
        if (CacheUtils.needCache()) {
            if (saveDialog == null) {
                saveDialog = new QueRenDialog(getActivity());
                saveDialog.setTitleText("失败提示");
                saveDialog.setContentText("提交失败！是否要继续完成该操作，稍候再提交？");
                saveDialog.setButtonFuntion(new QueRenDialog.QuerenInterface() {
                    @Override
                    public void button1function() {
                        saveDialog.dismiss();
                        saveDialog = null;
                        addFailedRequest(requestId);
                    }

                    @Override
                    public void button2function() {
                        saveDialog.dismiss();
                        saveDialog = null;
                    }
                });
            }
            // The isShowing check prevents a second show of the same dialog. Exceptions from show
            // are printed and then ignored.
            if (!saveDialog.isShowing())
                try {
                    saveDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * 添加未成功上传的请求
     */
    private void addFailedRequest(int requestId) {
        // Stores the failed id together with the last request string from requestParams. It then
        // runs the success handler for that id, so the job advances locally as if the server had
        // accepted it, and finally posts "UPDATE_JOB_REQUEST_CACHE".
        RequestCacheTable.add(new RequestCache(requestId, requestParams, null, null));
        onFinishedSucceed(requestId, null);
        notifyUpdateJobRequestCaches();
    }

    private void notifyUpdateJobRequestCaches() {
        EventBus.getDefault().post(true, "UPDATE_JOB_REQUEST_CACHE");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored. Code 4 (either container screen) maps to
        // SUBMIT_CONTAINER_NO, 5 to SIGNED and 8 to TALLING.
        if (resultCode == Activity.RESULT_OK) {
            JobStatus jobStatus = null;
            switch (requestCode) {
                case 4:
                    jobStatus = JobStatus.SUBMIT_CONTAINER_NO;
                    break;
                case 5:
                    jobStatus = JobStatus.SIGNED;
                    break;
                case 8:
                    jobStatus = JobStatus.TALLING;
                    break;
            }
            updateStatus(jobStatus);
            notifyUpdateMyJob();
        }
    }

    /**
     * Which request a location result feeds. It is set by each locateFor method and read by both
     * location callbacks and the address dialog.
     */
    private enum LocationBelong {
        PICK_PERSON, DELIVERY_PERSON, ARRIVE, THROW_TRAILER
    }

    private LocationBelong locationBelong;
    /**
     * Starts as "", which is the only value submitThrowTrailer rejects. It is overwritten by each
     * fix, by a failure or by the address picked in the dialog.
     */
    private String locationAddress = "";
    private double longitude, latitude;
    private BLocationManager mBLocationManager;
    /**
     * Request string returned by the last RequestHttp call that stored it. addFailedRequest caches
     * it under the failed functionId.
     */
    private String requestParams;

    private void getMyLocation() {
        // Buttons stay disabled until a request reports completion, or until processLocationFailed
        // runs on error or cancel.
        showLoadingDialog("正在定位");
        stopBtn.setEnabled(false);
        submitBtn.setEnabled(false);
        if (mBLocationManager == null)
            mBLocationManager = BMapUtil.createBLocationManager(getActivity().getApplicationContext());
        BMapUtil.locateWithGeoResult(mBLocationManager, locateWithGeoCallback);
    }

    private void setLocationInfo(BDLocation bdLocation) {
        locationAddress = bdLocation.getAddrStr();
        longitude = bdLocation.getLongitude();
        latitude = bdLocation.getLatitude();
    }

    private BMapUtil.CallbackManager.LocateWithGeoCallback locateWithGeoCallback = new BMapUtil.CallbackManager.LocateWithGeoCallback() {
        @Override
        public void onSuccess(BDLocation bdLocation, ReverseGeoCodeResult result) {
            setLocationInfo(bdLocation);
            // The reverse-geocoded points of interest are listed after the device's own address,
            // which is inserted at index 0. A null list is replaced so the dialog still offers the
            // own address.
            List<PoiInfo> poiInfos = result.getPoiList();
            if (poiInfos == null) {
                poiInfos = new ArrayList<>();
            }
            poiInfos.add(0, getMyLocationInfo());//第一个插入自己所在位置信息
            showLocationSuggesstionsDialog(poiInfos);
        }


        @Override
        public void onError(int error, BDLocation bdLocation) {
            //定位失败时仍按失败地址提交
            if (error == 0) {
                // Error code 0 marks the address as "定位失败" with coordinates 0.0, re-enables the
                // buttons, then still sends the request for locationBelong. Any other error keeps
                // the returned fix and offers only its address.
                processLocationFailed("定位失败");
                switch (locationBelong) {
                    case PICK_PERSON:
                        pickPerson();
                        break;
                    case DELIVERY_PERSON:
                        deliveryPerson();
                        break;
                    case ARRIVE:
                        submitArrive();
                        break;
                    case THROW_TRAILER:
                        submitThrowTrailer();
                        break;
                }
            } else {
                setLocationInfo(bdLocation);
                showLocationSuggesstionsDialog(getOnlyMyLocationPoiList());
            }
        }
    };

    private PoiInfo getMyLocationInfo() {
        // Only the address is set. The name stays null, so the dialog shows the address alone.
        PoiInfo poiInfo = new PoiInfo();
        poiInfo.address = locationAddress;
        return poiInfo;
    }

    private List<PoiInfo> getOnlyMyLocationPoiList() {
        List<PoiInfo> poiInfos = new ArrayList<>();
        poiInfos.add(0, getMyLocationInfo());//第一个插入自己所在位置信息
        return poiInfos;
    }

    private void processLocationFailed(String toastText) {
        // Shared by the error path and the dialog's cancel. It resets the location fields and
        // re-enables the buttons.
        locationAddress = "定位失败";
        longitude = 0.0;
        latitude = 0.0;
        stopBtn.setEnabled(true);
        submitBtn.setEnabled(true);
        showToastAndDismissLoadingDialog(toastText);
    }


    private void showLocationSuggesstionsDialog(List<PoiInfo> poiInfos) {
        final Dialog dialog = CustomDialogUtil.getSimpleTextLVDialog(parentAct, "选择所在位置");
        // Touching outside cannot close the dialog. Cancelling it, for example with back, counts
        // as cancelled and sends nothing.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                processLocationFailed("已为您取消请求");
            }
        });
        ListView lv = (ListView) dialog.findViewById(R.id.simpleTextLV);
        final String[] addressArr = new String[poiInfos.size()];
        for (int i = 0; i < poiInfos.size(); i++) {
            // Each entry is the address with the name appended without a separator; for example,
            // address "A" and name "B" give "AB".
            addressArr[i] = poiInfos.get(i).address;
            String name = poiInfos.get(i).name;
            if (!TextUtils.isEmpty(name)) {
                addressArr[i] = addressArr[i] + name;
            }
        }
        lv.setAdapter(new SimpleTextAdapter(parentAct, addressArr));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // The chosen text becomes the submitted address, while longitude and latitude stay
                // those of the device fix, not of the chosen point.
                locationAddress = addressArr[position];
                switch (locationBelong) {
                    case PICK_PERSON:
                        pickPerson();
                        break;
                    case DELIVERY_PERSON:
                        deliveryPerson();
                        break;
                    case ARRIVE:
                        submitArrive();
                        break;
                    case THROW_TRAILER:
                        submitThrowTrailer();
                        break;
                }
            }
        });
        try {
            // Errors from show are printed and ignored, leaving the loading state as it was.
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
