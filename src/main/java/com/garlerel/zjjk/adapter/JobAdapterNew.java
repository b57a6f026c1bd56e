/*
 * Binds Job records into a contact-style card: contact name and phone, delivery place, bill and
 * container numbers, plus the same badges, sequence number, type colour, status wording and
 * background rules as JobAdapter. Tapping the phone number opens the dialer with it, and a toast
 * appears if no dialer app can be started. Finished jobs show a button that opens the exception
 * report screen for the job at that position.
 */
package com.garlerel.zjjk.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.activity.Act_ReportException;
import com.garlerel.zjjk.bean.Job;
import com.garlerel.zjjk.bean.JobStatus;
import com.garlerel.zjjk.bean.JobType;
import com.garlerel.zjjk.util.ToastUtil;

import java.util.ArrayList;

public class JobAdapterNew extends CommonAdapter<Job> {

	private Context context;
	private ArrayList<Job> data;

	public JobAdapterNew(Context context, ArrayList<Job> data) {
		super(context, data, R.layout.adapter_task_brief_new);

		this.context = context;
		this.data = data;
	}

	/**
	 * Turns null, empty and the literal text "null" into an empty string, so none of them is
	 * shown; any other text passes through unchanged.
	 */
	private String getStringText(String source_str) {

		if (TextUtils.isEmpty(source_str)) {
			return "";
		} else if ("null".equals(source_str)) {
			return "";
		}
		return source_str;
	}

	@Override
	public void onBindViewHolder(CommonViewHolder holder, int position, Job item) {
		RelativeLayout jobTypeRL = (RelativeLayout) holder.getView(R.id.jobTypeRL);
		ImageView doubleTaskIV = (ImageView) holder.getView(R.id.doubleTaskIV);
		TextView jobNumberTV = (TextView) holder.getView(R.id.jobNumberTV);
		TextView jobTypeTV = (TextView) holder.getView(R.id.jobTypeTV);
		TextView contactman = (TextView) holder.getView(R.id.contactman);
		TextView contactphone = (TextView) holder.getView(R.id.contactphone);
		TextView deliveryPlace = (TextView) holder.getView(R.id.deliveryPlace);
		TextView billno = (TextView) holder.getView(R.id.billno);
		TextView containerno = (TextView) holder.getView(R.id.containerno);
		TextView isTallyingTv = (TextView) holder.getView(R.id.isTallyingTv);
		TextView statusDescription = (TextView) holder.getView(R.id.statusDescription);
		RelativeLayout reReportingExceptionRL = (RelativeLayout) holder.getView(R.id.reReportingExceptionRL);
		Button reReportingBtn = (Button) holder.getView(R.id.reReportingBtn);

		// 联系人
		contactman.setText(getStringText(item.contactMan));

		// 联系手机
		contactphone.setOnClickListener(clickListener);
		// The tag keeps the cleaned number, which the shared dial listener reads at click time
		// instead of holding its own reference to the job.
		contactphone.setText(getStringText(item.contactPhone));
		contactphone.setTag(getStringText(item.contactPhone));

		// 目的地
		deliveryPlace.setText(getStringText(item.deliveryPlace));

		// 提单
		billno.setText(getStringText(item.billNo));

		// 箱号
		containerno.setText(getStringText(item.containerNo));

		if (item.isTallying == 1) {
			isTallyingTv.setVisibility(View.VISIBLE);
		} else {
			isTallyingTv.setVisibility(View.INVISIBLE);
		}

		// Shown with its listener only for finished jobs; the GONE branch hides a panel a recycled
		// row may have shown.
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

		// Pads to two digits, e.g. 5 becomes "05".
		if (item.jobSequence < 10) {
			jobNumberTV.setText("0" + item.jobSequence);
		} else {
			jobNumberTV.setText("" + item.jobSequence);
		}

		JobType jobType = JobType.fromValue(item.jobType);
		jobTypeTV.setText(jobType.name);
		jobTypeRL.setBackgroundColor(context.getResources().getColor(jobType.bgColor));

		JobStatus jobStatus = JobStatus.fromValue(item.status);
		String statusStr;
		// Same special wording as in JobAdapter for a send-goods job at the
		// submit-container-number status.
		if (jobType == JobType.SEND_GOODS && jobStatus == JobStatus.SUBMIT_CONTAINER_NO) {
			statusStr = "已确认箱号";
		} else {
			statusStr = jobStatus.getStatusName();
		}
		statusDescription.setText(statusStr);

		if (jobStatus == JobStatus.CANCEL || jobStatus == JobStatus.SUSPENDED) {
			holder.getConvertView().setBackgroundColor(context.getResources().getColor(R.color.gray_c0c0c0));
		} else {
			holder.getConvertView().setBackgroundResource(R.drawable.sel_p_lightblue);
		}
	}

	/**
	 * Opens the exception report screen with the job at the bound position, looked up in the list
	 * only when clicked.
	 */
	class MyClickListener implements View.OnClickListener {
		int position;

		public MyClickListener(int p) {
			position = p;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, Act_ReportException.class);
			intent.putExtra("job", data.get(position));
			context.startActivity(intent);
		}
	}

	// 拨打电话
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// An empty tag still builds a dial intent, just "tel:" with no number after it.
			String phoneNumber = (String) v.getTag();

			// startActivity throws ActivityNotFoundException when no app handles ACTION_DIAL; the
			// catch turns any exception here into a toast.
			try {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
				context.startActivity(intent);
			} catch (Exception e) {
				ToastUtil.showToast("未找到拨号应用！", Toast.LENGTH_SHORT);
			}

		}
	};
}
