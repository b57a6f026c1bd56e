/*
 * Binds Job records into brief task cards: sequence number, type label and colour, tallying and
 * double-task badges, the container, delivery and destination stops with place, time requirement
 * and time, and a status line. The job type sets the stop labels and whether the delivery stop
 * shows, and the status sets the card background. Finished jobs show a button that opens the
 * exception report screen for that job, read from the list this adapter keeps alongside the one
 * passed to the superclass.
 */
package com.garlerel.zjjk.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.activity.Act_ReportException;
import com.garlerel.zjjk.bean.Job;
import com.garlerel.zjjk.bean.JobStatus;
import com.garlerel.zjjk.bean.JobType;
import com.garlerel.zjjk.util.DateUtil;

import java.util.ArrayList;

public class JobAdapter extends CommonAdapter<Job> {

	private Context context;
	/**
	 * The same list passed to the superclass; the report listener looks jobs up in it by position
	 * when clicked.
	 */
	private ArrayList<Job> data;

	public JobAdapter(Context context, ArrayList<Job> data) {
		super(context, data, R.layout.adapter_task_brief);

		this.context = context;
		this.data = data;
	}

	@Override
	public void onBindViewHolder(CommonViewHolder holder, int position, Job item) {
		RelativeLayout jobTypeRL = (RelativeLayout) holder.getView(R.id.jobTypeRL);
		ImageView doubleTaskIV = (ImageView) holder.getView(R.id.doubleTaskIV);
		TextView jobNumberTV = (TextView) holder.getView(R.id.jobNumberTV);
		TextView jobTypeTV = (TextView) holder.getView(R.id.jobTypeTV);
		TextView containerPlace = (TextView) holder.getView(R.id.containerPlace);
		TextView containerTime = (TextView) holder.getView(R.id.containerTime);
		TextView containerTimeType = (TextView) holder.getView(R.id.containerTimeType);
		TextView containerType = (TextView) holder.getView(R.id.containerType);
		TextView deliveryPlace = (TextView) holder.getView(R.id.deliveryPlace);
		TextView deliveryTime = (TextView) holder.getView(R.id.deliveryTime);
		TextView deliveryTimeType = (TextView) holder.getView(R.id.deliveryTimeType);
		TextView deliveryType = (TextView) holder.getView(R.id.deliveryType);
		TextView destinationPlace = (TextView) holder.getView(R.id.destinationPlace);
		TextView destinationTime = (TextView) holder.getView(R.id.destinationTime);
		TextView destinationTimeType = (TextView) holder.getView(R.id.destinationTimeType);
		TextView destinationType = (TextView) holder.getView(R.id.destinationType);
		TextView statusDescription = (TextView) holder.getView(R.id.statusDescription);
		TextView isTallyingTv = (TextView) holder.getView(R.id.isTallyingTv);
		LinearLayout deliveryLL = (LinearLayout) holder.getView(R.id.deliveryLL);
		RelativeLayout reReportingExceptionRL = (RelativeLayout) holder.getView(R.id.reReportingExceptionRL);
		Button reReportingBtn = (Button) holder.getView(R.id.reReportingBtn);

		// INVISIBLE rather than GONE keeps the badge's space in the row.
		if (item.isTallying == 1) {
			isTallyingTv.setVisibility(View.VISIBLE);
		} else {
			isTallyingTv.setVisibility(View.INVISIBLE);
		}

		// The report panel is shown, with its listener, only for finished jobs and hidden for the
		// others, as a recycled row may have shown it. The listener stores the position, so the job
		// is read from the list at click time, not at bind time.
		if (item.hasFinished()) {
			reReportingExceptionRL.setVisibility(View.VISIBLE);
			reReportingBtn.setOnClickListener(new MyClickListener(position));
		} else {
			reReportingExceptionRL.setVisibility(View.GONE);
		}

		if (item.isDouble == Job.IsDoubleTask.YES) {
			doubleTaskIV.setVisibility(View.VISIBLE);
		} else {
			doubleTaskIV.setVisibility(View.GONE);
		}

		// Pads to two digits: 7 becomes "07", 12 stays "12".
		if (item.jobSequence < 10) {
			jobNumberTV.setText("0" + item.jobSequence);
		} else {
			jobNumberTV.setText("" + item.jobSequence);
		}

		JobType jobType = JobType.fromValue(item.jobType);
		// The job type picks the stop labels and shows the delivery stop only for pick-goods and
		// send-goods jobs; a type with no case here sets none of them, leaving what the row showed
		// before.
		switch (jobType) {
		case PICK_GOODS:
			containerType.setText("提箱");
			deliveryType.setText("装货");
			deliveryLL.setVisibility(View.VISIBLE);
			destinationType.setText("返场");
			break;
		case SEND_GOODS:
			containerType.setText("提箱");
			deliveryType.setText("配送");
			deliveryLL.setVisibility(View.VISIBLE);
			destinationType.setText("返场");
			break;
		case ADD_TRAILER:
			containerType.setText("加挂");
			deliveryLL.setVisibility(View.GONE);
			destinationType.setText("返场");
			break;
		case PICK_PERSON:
			containerType.setText("接人");
			deliveryLL.setVisibility(View.GONE);
			destinationType.setText("送达");
			break;
		case PICK_EMPTY_CONTAINER:
			containerType.setText("提箱");
			deliveryLL.setVisibility(View.GONE);
			destinationType.setText("送达");
			break;
		default:
			break;
		}
		// Label text and background colour come from the JobType constant itself.
		jobTypeTV.setText(jobType.name);
		jobTypeRL.setBackgroundColor(context.getResources().getColor(jobType.bgColor));

		containerPlace.setText(item.containerPlace);
		// Each stop shows its time requirement and time through the two helpers below.
		containerTimeType.setText(getTimeTypeStr(item.containerTimeType));
		containerTime.setText(getTimeStr(item.containerTime));

		deliveryPlace.setText(item.deliveryPlace);
		deliveryTimeType.setText(getTimeTypeStr(item.deliveryTimeType));
		deliveryTime.setText(getTimeStr(item.deliveryTime));

		destinationPlace.setText(item.destinationPlace);
		destinationTimeType.setText(getTimeTypeStr(item.destinationTimeType));
		destinationTime.setText(getTimeStr(item.destinationTime));

		JobStatus jobStatus = JobStatus.fromValue(item.status);
		String statusStr;
		// A send-goods job at the submit-container-number status gets its own wording; every other
		// combination uses the status's own name.
		if (jobType == JobType.SEND_GOODS && jobStatus == JobStatus.SUBMIT_CONTAINER_NO) {
			statusStr = "已确认箱号";
		} else {
			statusStr = jobStatus.getStatusName();
		}
		statusDescription.setText(statusStr);

		// Cancelled and suspended jobs get a plain grey background; all others get the selector
		// drawable, which also replaces a grey background left on a recycled row.
		if (jobStatus == JobStatus.CANCEL || jobStatus == JobStatus.SUSPENDED) {
			holder.getConvertView().setBackgroundColor(context.getResources().getColor(R.color.gray_c0c0c0));
		} else {
			holder.getConvertView().setBackgroundResource(R.drawable.sel_p_lightblue);
		}
	}

	/**
	 * Maps the TimeType constants to their labels; any other value falls back to the
	 * no-requirement label.
	 */
	private String getTimeTypeStr(int timeType) {
		String typeStr;
		switch (timeType) {
		case Job.TimeType.BEFORE:
			typeStr = "提前";
			break;
		case Job.TimeType.ON_TIME:
			typeStr = "准时";
			break;
		default:
			typeStr = "无要求";
			break;
		}

		return typeStr;
	}

	/**
	 * Zero means no time was set; other values show hour and minute only, e.g. "08:30", with the
	 * date dropped.
	 */
	private String getTimeStr(long time) {
		if (time == 0) {
			return "无时间要求";
		} else {
			return DateUtil.convertLongTime2Str(time, "HH:mm");
		}
	}

	/**
	 * Opens the exception report screen with the job under the "job" extra.
	 */
	class MyClickListener implements View.OnClickListener {
		int position;

		public MyClickListener(int p) {
			position = p;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, Act_ReportException.class);
			// putExtra accepts the Job only because it is Serializable or Parcelable.
			intent.putExtra("job", data.get(position));
			context.startActivity(intent);
		}
	}
}
