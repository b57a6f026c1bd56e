/*
 * Lets the user pick a loading or unloading start time and enter an estimated duration of at most
 * 99.9 with one decimal, then submits both for the job passed in the intent. onCreate sets up the
 * HTTP callback handler, binds views, fills labels and defaults from the job, then attaches click
 * listeners. A tap on the submit row validates both fields and sends the request. Request start
 * and completion callbacks disable and re-enable that row, and a handled success closes the
 * screen.
 */
package com.garlerel.zjjk.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.bean.Job;
import com.garlerel.zjjk.bean.JobType;
import com.garlerel.zjjk.network.RequestHttp;
import com.garlerel.zjjk.util.AnimShakeUtil;
import com.garlerel.zjjk.util.DateUtil;
import com.garlerel.zjjk.view.dateTime.DateTimePickerDialog;

/**
 * 提交预计装卸货时间
 *
 */
public class Act_SubmitEstimateTime extends Act_Base
{
    private Button leftBtn;

    /**
     * Maximum number of digits allowed after the decimal point in the estimate field.
     */
    private static final int DECIMAL_DIGITS = 1;

    private TextView titleTV;

    private TextView estimateStartTimeTV, estimateTimeTV;
    private TextView estimateStartTimeET;
    private EditText estimateTimeET;

    private LinearLayout subEstimateLL;

    private String estimateTime;
    private String startTime;
    /**
     * Job read from the intent extra "job"; its jobId is sent on submit.
     */
    private Job curJob;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act__submit_estimate_time);
        initHttpCallbackHandler();
        initView();
        initData();
        initMonitor();
    }

    private void initView()
    {
        leftBtn = (Button) findViewById(R.id.left_btn);

        findViewById(R.id.right_btn).setVisibility(View.GONE);
        titleTV = (TextView) findViewById(R.id.title_tv);

        estimateStartTimeTV = (TextView) findViewById(R.id.estimateStartTimeTV);
        estimateTimeTV = (TextView) findViewById(R.id.estimateTimeTV);
        estimateStartTimeET = (TextView) findViewById(R.id.estimateStartTimeET);
        estimateTimeET = (EditText) findViewById(R.id.estimateTimeET);

        subEstimateLL = (LinearLayout) findViewById(R.id.subEstimateLL);
    }

    private void initData()
    {
        curJob = (Job) getIntent().getSerializableExtra("job");
        // Labels depend on whether the job type equals the pick-goods value; any other type gets
        // the unloading texts. A missing "job" extra makes curJob null and this line throws.
        boolean isStartSite = curJob.jobType == JobType.PICK_GOODS.value;
        if (isStartSite)
        {
            titleTV.setText("预计装货时间");
            estimateStartTimeTV.setText("装货开始时间:");
            estimateTimeTV.setText("预计装货时间:");
        }
        else
        {
            titleTV.setText("预计卸货时间");
            estimateStartTimeTV.setText("卸货开始时间:");
            estimateTimeTV.setText("预计卸货时间:");
        }

        estimateTimeET.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        estimateTimeET.setFilters(new InputFilter[]{lengthFilter});

        // Pre-fills the start time with the current time in PATTERN_3, the same pattern
        // submitEstimateTime parses back.
        estimateStartTimeET.setText(DateUtil.getTodayTime(DateUtil.PATTERN_3));
    }

    // 小数位验证
    private InputFilter lengthFilter = new InputFilter()
    {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            // Returning null keeps the typed text and returning "" discards it. The checks below
            // run in order and the first rejection wins.
            String dValue = dest.toString();
            boolean isPoint = source.equals(".");

            String[] splitArray = dValue.split("\\.");
            // An empty source is a deletion, which is always accepted.
            if (source.equals(""))
            {
                return null;
            }
            else
            {
                // 数值不能超过99.9
                int totalValuesBeforeReplace = dest.length();

                if (totalValuesBeforeReplace > 0)
                {
                    try
                    {
                        // The candidate value is built as if the new text were appended to the end
                        // of the current text. For example, "99" plus "9" parses to 999 and is
                        // rejected, while "99" plus "." parses to 99.0 and passes.
                        double num = Double.parseDouble(dest.toString() + source);
                        if (num > 99.9)
                        {
                            return "";
                        }
                    }
                    catch (NumberFormatException ex)
                    {
                        // Text that cannot be parsed, such as a second decimal point, is refused.
                        return "";
                    }
                }

                // 首个字符为小数点时补0
                if (dest.length() == 0 && isPoint)
                {
                    // A leading "." is replaced by "0.", so "." becomes "0.".
                    return "0.";
                }

                if (splitArray.length > 1)
                {
                    String dotValue = splitArray[1];
                    // Once one decimal digit exists, further input is refused. For example, "9.9"
                    // plus "9" gives splitArray ["9","9"], and the new digit is dropped.
                    if (dotValue.length() == DECIMAL_DIGITS)
                    {
                        return "";
                    }
                }
                return null;
            }
        }
    };

    /**
     * 初始化监听
     */
    private void initMonitor()
    {
        MyClickListener onClickListener = new MyClickListener();
        leftBtn.setOnClickListener(onClickListener);
        estimateStartTimeET.setOnClickListener(onClickListener);
        subEstimateLL.setOnClickListener(onClickListener);
    }

    // 点击事件监听类
    private class MyClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.left_btn:
                    finish();
                    break;
                case R.id.estimateStartTimeET:
                    // 选择开始时间
                    selectTimeDialog();
                    break;
                case R.id.subEstimateLL:
                    // 提交预计时间
                    submitEstimateTime();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 提交预计时间
     */
    private void submitEstimateTime()
    {
        // The start time is converted to epoch milliseconds before the empty checks. It is sent as
        // a decimal string, and the estimate is sent as the raw trimmed text.
        startTime = estimateStartTimeET.getText().toString().trim();
        long longStartTime = DateUtil.convertStrTime2Long(startTime, DateUtil.PATTERN_3);
        estimateTime = estimateTimeET.getText().toString().trim();

        // Empty fields are flagged with a shake animation instead of a message, and nothing is
        // sent.
        if (TextUtils.isEmpty(startTime))
        {
            AnimShakeUtil.shake(estimateStartTimeET);
        }
        else if (estimateTime.length() <= 0)
        {
            AnimShakeUtil.shake(estimateTimeET);
        }
        else
        {
            RequestHttp.submitEstimateTime(defaultCallbackHandler, curJob.jobId, longStartTime + "", estimateTime);
        }
    }

    /**
     * 选择时间对话框
     */
    private void selectTimeDialog()
    {
        DateTimePickerDialog alertDialog = new DateTimePickerDialog(this, new DateTimePickerDialog.OnDateTimeSetListener()
        {
            @Override
            public void onDateTimeSet(int year, int monthOfYear, final int dayOfMonth, int hour, int minute)
            {
                // Month and day are zero-padded to two digits, but hour and minute are written as
                // given. For example, hour 9 and minute 5 produce "9:5".
                String month = monthOfYear > 9 ? monthOfYear + "" : "0" + monthOfYear;
                String day = dayOfMonth > 9 ? dayOfMonth + "" : "0" + dayOfMonth;
                estimateStartTimeET.setText(year + "-" + month + "-" + day + " " + hour + ":" + minute);
            }
        });
        alertDialog.show();
    }

    @Override
    public void onRequestStarted(int function_id)
    {
        // Disabling the submit row while a request is running stops repeated taps from sending
        // duplicate submissions.
        subEstimateLL.setEnabled(false);
    }

    @Override
    public void onRequestAbsolutelyCompleted(int function_id)
    {
        subEstimateLL.setEnabled(true);
    }

    @Override
    public void onFinishedSucceed(int what, Object msgObj)
    {
        // Only result code 30 is acted on: it shows a success toast and closes the screen. Other
        // codes are ignored.
        switch (what)
        {
            case 30:
                showToastAndDismissLoadingDialog("提交成功！");
                finish();
                break;
            default:
                break;
        }
    }

}
