/*
 * Shows refuelling records as time-line rows with date, station, driver, distance reading, litres,
 * fuel type, unit price and total cost, plus the distance covered since the following record in
 * the list. Rows are reused through a ViewHolder kept in each view's tag. Records with a negative
 * _id show an upload area whose taps go, through one shared listener, to the handler set with
 * setUploadClickHandle. Whether a row is first, last or in between decides its bottom margin and
 * the shape of its time-line segment.
 */
package com.garlerel.zjjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.bean.Oil;
import com.garlerel.zjjk.util.DateUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class GasOlineAdapter extends BaseAdapter {

	/**
	 * Starts empty so counting and binding work before setData; setData stores the given list
	 * itself and ignores null, keeping the previous one.
	 */
	private List<Oil> data = new ArrayList<>();

	private LayoutInflater mInflater;

	/**
	 * One listener serves all rows; it learns the record from the tag of the tapped view.
	 */
	private UploadClickListener uploadClickListener = new UploadClickListener();

	private UploadClickHandle uploadClickHandle;

	public GasOlineAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setData(List<Oil> list) {
		if (list != null) {
			data = list;
		}
	}

	public int getCount() {
		return data != null ? data.size() : 0;
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int index, View convertView, ViewGroup viewGroup) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_gas, null);
			holder.oil_date_txt = (TextView) convertView.findViewById(R.id.oil_date_txt);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			holder.gasStation = (TextView) convertView.findViewById(R.id.gasStation);
			holder.driverName = (TextView) convertView.findViewById(R.id.driverName);
			holder.mileageCount = (TextView) convertView.findViewById(R.id.mileageCount);
			holder.Lnumber = (TextView) convertView.findViewById(R.id.Lnumber);
			holder.oilType = (TextView) convertView.findViewById(R.id.oilType);
			holder.totalAmount = (TextView) convertView.findViewById(R.id.totalAmount);
			holder.unitPrice = (TextView) convertView.findViewById(R.id.unitPrice);
			holder.processLine = (ImageView) convertView.findViewById(R.id.processLine);
			holder.relativeProcess = (RelativeLayout) convertView.findViewById(R.id.relativeProcess);
			holder.rel_oilAdapter = (RelativeLayout) convertView.findViewById(R.id.rel_oilAdapter);
			holder.uploadLL = (LinearLayout) convertView.findViewById(R.id.upload_ll);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Oil item = data.get(index);

		holder.oil_date_txt.setText(DateUtil.convertLongTime2Str(item.addDate, DateUtil.PATTERN_1));
		holder.gasStation.setText("加油站点: " + item.gasStation);

		if (item.driverName != null && !item.driverName.equals("null")) {
			holder.driverName.setText(item.driverName);
		} else {
			holder.driverName.setText("");
		}

		holder.mileageCount.setText(item.distance + "km");
		holder.Lnumber.setText(item.gasLitre + " L");
		holder.oilType.setText(item.gasType);

		DecimalFormat df = new DecimalFormat("#.00");
		// Total cost is price times litres with two decimals, e.g. 6.5 × 40 = 260 gives "260.00";
		// the "#" part needs no integer digit, so 0.5 gives ".50".
		holder.totalAmount.setText(df.format(item.price * item.gasLitre));
		holder.unitPrice.setText(item.price + "");

		// Distance covered is this record's reading minus the next record's, rounded to two
		// places: 12345.678 − 12000 = 345.678, which times 100 rounds to 34568 and shows as
		// 345.68. The last row has no next record and shows 0, as does any pair where either
		// reading is negative.
		if (index == data.size() - 1) {
			holder.distance.setText("行进 0km");
		} else {
			if (data.get(index + 1).distance >= 0 && item.distance >= 0) {
				double distance = Math.round((item.distance - data.get(index + 1).distance) * 100) / 100.0;
				holder.distance.setText("行进 " + distance + "km");
			} else {
				holder.distance.setText("行进 0km");
			}

		}
		// A negative _id marks a record for upload; the tag hands that record to the shared
		// listener, and the GONE branch hides an area a recycled row may have shown.
		if (item._id < 0) {
			holder.uploadLL.setVisibility(View.VISIBLE);
			holder.uploadLL.setOnClickListener(uploadClickListener);
			holder.uploadLL.setTag(item);
		} else {
			holder.uploadLL.setVisibility(View.GONE);
		}

		// The last row gets no bottom margin, every other row gets 20.
		if (index == data.size() - 1 && holder.rel_oilAdapter != null) {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.rel_oilAdapter.getLayoutParams();
			layoutParams.setMargins(0, 0, 0, 0);
			holder.rel_oilAdapter.setLayoutParams(layoutParams);
		} else {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.rel_oilAdapter.getLayoutParams();
			layoutParams.setMargins(0, 0, 0, 20);
			holder.rel_oilAdapter.setLayoutParams(layoutParams);
		}

		// The time line runs the full row between the first and last rows, ends 37 px down on the
		// last row and starts 37 px down on the first. Each branch sets both the height and the
		// margins, as a recycled row keeps what its earlier position set.
		if (index > 0 && index < data.size() - 1 && holder.processLine != null) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.processLine.getLayoutParams();
			layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.setMargins(0, 0, 0, 0);
			holder.processLine.setLayoutParams(layoutParams);

		} else if (index == data.size() - 1 && holder.processLine != null) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.processLine.getLayoutParams();
			layoutParams.height = 37;
			layoutParams.setMargins(0, 0, 0, 0);
			holder.processLine.setLayoutParams(layoutParams);

		} else if (index == 0 && holder.processLine != null) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.processLine.getLayoutParams();
			layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.setMargins(0, 37, 0, 0);
			holder.processLine.setLayoutParams(layoutParams);
		}

		return convertView;
	}

	private final class ViewHolder {

		private TextView oil_date_txt;
		private TextView distance;
		private TextView gasStation;
		private TextView driverName;
		private TextView mileageCount;
		private TextView Lnumber;
		private TextView oilType;
		private TextView totalAmount;
		private TextView unitPrice;
		private ImageView processLine;
		private RelativeLayout relativeProcess;
		private RelativeLayout rel_oilAdapter;
		private LinearLayout uploadLL;
	}

	private class UploadClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Oil oil = (Oil) v.getTag();
			// Taps do nothing until a handler is set, or if the tag holds no record.
			if (oil != null && uploadClickHandle != null) {
				uploadClickHandle.uploadClick(oil);
			}
		}
	}

	/**
	 * Receives the record whose upload area was tapped.
	 */
	public static interface UploadClickHandle {
		void uploadClick(Oil oil);
	}

	public void setUploadClickHandle(UploadClickHandle uploadClickHandle) {
		this.uploadClickHandle = uploadClickHandle;
	}
}
