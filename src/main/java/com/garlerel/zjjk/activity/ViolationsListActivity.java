/*
 * Shows the violation-query screen: a title bar whose back button closes the activity and a
 * vertical RecyclerView of violation records. ViolationAdapter holds violationList by reference
 * and writes each record's type, date, address, points and fine into one row. initView must run
 * after setContentView, since it looks its views up in the inflated layout.
 */
package com.garlerel.zjjk.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.bean.ViolationListModel;
import com.garlerel.zjjk.pulltorefreshview.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 违章查询
 */
public class ViolationsListActivity extends Act_Base {

	private RecyclerView recyv_list;
	/**
	 * Passed to the adapter as the same instance, so records added here appear once the adapter is
	 * notified.
	 */
	private List<ViolationListModel> violationList = new ArrayList<>();
	private ViolationAdapter mAdapter;
	private String cityCode = "";
	private String cityName = "";

	private MySwipeRefreshLayout refreshLv;

	private LinearLayout ll_violations_city;
	private TextView tv_violations_city;



	/**
	 * 初始化base_title,返回键
	 */
	private void initView(){
		// The right title button is hidden on this screen and the left one closes it.
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_violations);

		// Runs after setContentView so the title bar views already exist.
		initView();

		((TextView) findViewById(R.id.title_tv)).setText("违章查询");
		tv_violations_city = (TextView) findViewById(R.id.tv_violations_city);
		ll_violations_city = (LinearLayout) findViewById(R.id.ll_violations_city);
		recyv_list = (RecyclerView) findViewById(R.id.rv_list);
		refreshLv = (MySwipeRefreshLayout) findViewById(R.id.refreshLv);
		// The adapter keeps a reference to violationList rather than a copy of its current
		// contents.
		mAdapter = new ViolationAdapter(this, violationList);
		LinearLayoutManager verticalManager = new LinearLayoutManager(this);
		verticalManager.setOrientation(verticalManager.VERTICAL);
		recyv_list.setLayoutManager(verticalManager);
		recyv_list.setAdapter(mAdapter);

		ll_violations_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	
	/**
	 * Turns each ViolationListModel into one row, setting each field's text as stored on the
	 * model.
	 */
	public class ViolationAdapter extends RecyclerView.Adapter<ViolationAdapter.ViewHolder> {
		private Context context;
		private List<ViolationListModel> list;
		private LayoutInflater mInflater;

		public ViolationAdapter(Context context, List<ViolationListModel> list) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
			this.list = list;
		}

		public class ViewHolder extends RecyclerView.ViewHolder {

			TextView tv_item_violation_behavior,tv_item_violation_time,tv_item_violation_adress,
					tv_item_violation_point,tv_item_violation_fine;

			public ViewHolder(View itemView) {
				super(itemView);
			}
		}


		@Override
		public int getItemCount() {
			// A null list shows as an empty list.
			return list == null ? 0 : list.size();
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View v = mInflater.inflate(R.layout.item_poi_detail, viewGroup, false);
			ViewHolder vh = new ViewHolder(v);
			// Views are looked up once when the holder is created and reused on every bind.
			vh.tv_item_violation_behavior = (TextView) v.findViewById(R.id.tv_item_violation_behavior);
			vh.tv_item_violation_time = (TextView) v.findViewById(R.id.tv_item_violation_time);
			vh.tv_item_violation_adress = (TextView) v.findViewById(R.id.tv_item_violation_adress);
			vh.tv_item_violation_point = (TextView) v.findViewById(R.id.tv_item_violation_point);
			vh.tv_item_violation_fine = (TextView) v.findViewById(R.id.tv_item_violation_fine);
			return vh;
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			ViolationListModel bean = list.get(position);
			// A null record leaves the recycled row showing whatever it last displayed.
			if (bean != null) {
				holder.tv_item_violation_behavior.setText(bean.type);
				holder.tv_item_violation_time.setText(bean.date);
				holder.tv_item_violation_adress.setText(bean.address);
				holder.tv_item_violation_point.setText(bean.points_amount);
				holder.tv_item_violation_fine.setText(bean.fine_amount);
			}
		}
	}

	


}
