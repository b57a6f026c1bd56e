/*
 * Binds each Car into a single-choice row: a disabled radio button and a label whose text, colour
 * and icon depend on the car's status. The row at the stored selected index is highlighted and
 * checked. setPos only records that index, so the highlight moves only once rows are bound again.
 */
package com.garlerel.zjjk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.bean.Car;

import java.util.List;

public class CarSelectLVAdapter extends CommonAdapter<Car> {

	/**
	 * -1 matches no row, so nothing is highlighted until setPos is called.
	 */
	private int pos = -1;

	public CarSelectLVAdapter(Context context, List<Car> data, int adapterLayoutId) {
		super(context, data, adapterLayoutId);
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	@Override
	public void onBindViewHolder(CommonViewHolder holder, int position, Car item) {
		RadioButton plateNumRbtn = (RadioButton) holder.getView(R.id.select_car_plate_num_rbtn);
		TextView carTXT = holder.getTextView(R.id.carTXT);

		// Every bind resets these defaults because a recycled row keeps the icon and colour of the
		// car it showed before; only the RUNNING branch overrides them.
		plateNumRbtn.setVisibility(View.VISIBLE);
		plateNumRbtn.setFocusable(false);
		plateNumRbtn.setEnabled(false);
		plateNumRbtn.setText("");
		plateNumRbtn.setButtonDrawable(R.drawable.sel_rbtn_cirle);
		carTXT.setTextColor(0xff3c3c3c);
		carTXT.setBackgroundResource(R.color.transparent);

		if (item.status == Car.CarStatus.UNUSED) {
			carTXT.setText(item.plateNum);
		} else if (item.status == Car.CarStatus.RUNNING) {
			// A driver name holding the text "null" counts as missing, the same as an empty one.
			if (!TextUtils.isEmpty(item.curDriverName) && !item.curDriverName.equals("null")) {
				carTXT.setText(item.plateNum + "[" + item.curDriverName + "]");
			} else {
				carTXT.setText(item.plateNum + "[未知司机]");
			}
			carTXT.setTextColor(context.getResources().getColor(R.color.blue_207ae1));
			plateNumRbtn.setButtonDrawable(R.drawable.qstd_icon_jie);
		} else {
			carTXT.setText(item.plateNum + "[不可接]");
		}

		if (position == pos) {
			holder.getConvertView().setBackgroundColor(context.getResources().getColor(R.color.blue_d9eefd));
			plateNumRbtn.setChecked(true);
		} else {
			holder.getConvertView().setBackgroundColor(context.getResources().getColor(R.color.white));
			plateNumRbtn.setChecked(false);
		}
	}

}
