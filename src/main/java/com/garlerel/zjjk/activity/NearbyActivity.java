/*
 * Shows nearby-place categories as a vertical list. Each row has a titled header with an icon and
 * a color, and a three-column grid of keywords under it. The four static arrays run in parallel,
 * so index i of TITLES, IMAGES, COLORS and DATAS all describe row i. NearbyAdapter binds row i and
 * gives it a new NearbyAdapter2 over DATAS[i]. Tapping a non-empty keyword starts
 * NearbySearchActivity with that keyword.
 */
package com.garlerel.zjjk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.view.FullyGridLayoutManager;
import com.garlerel.zjjk.view.RecycleViewDivider;

public class NearbyActivity extends Act_Base {

	/**
	 * TITLES.length sets the row count. IMAGES, COLORS and DATAS need at least as many entries, or
	 * binding throws ArrayIndexOutOfBoundsException. Each array has eight entries here.
	 */
	public static final String[] TITLES = { "热门推荐", "吃喝", "住宿", "出行", "娱乐", "生活", "景点", "购物" };

	public static final int[] IMAGES = { R.drawable.tuijian, R.drawable.chihe,
			R.drawable.zhusu, R.drawable.chuxing, R.drawable.yule,
			R.drawable.shenghuo, R.drawable.jingdian, R.drawable.gouwu };

	public static final int[] COLORS = { R.color.color_tuijian,
			R.color.color_chihe, R.color.color_zhusu, R.color.color_chuxing,
			R.color.color_yule, R.color.color_shenghuo, R.color.color_jingdian,
			R.color.color_gouwu };

	/**
	 * Every row's length is a multiple of three, so the three-column grid has no ragged last line.
	 * The first row, for example, is 10 names plus two "" entries, which makes 12 cells in four
	 * full lines. The trailing commas in the fourth and fifth rows add no elements.
	 */
	public static final String[][] DATAS = {
			{ "美食", "景点", "酒店", "地铁", "公交站", "加油站", "网吧", "医院", "药店",
					"厕所", "", "" },
			{ "美食", "小吃快餐", "火锅", "中餐", "酒吧", "咖啡厅" },
			{ "酒店", "快捷酒店", "星级酒店", "特价酒店", "宾馆", "公寓式酒店", "招待所", "青年旅社",
					"" },
			{ "公交站", "地铁站", "加油站", "停车场", "火车票代售", "汽车站", },
			{ "网吧", "洗浴", "足疗", "KTV", "电影院", "快递", "按摩", "营业厅",
					"照相馆", },
			{ "银行", "超市", "花店", "医院", "药店", "厕所", "ATM", "幼儿园",
					"菜市场", "小学", "书店", "车管所", "眼睛店", "五金店", "蛋糕店",
					"美容", "美发", "" },
			{ "景点", "公园", "名胜古迹", "度假村", "步行街", "" },
			{ "商场", "万达广场", "丽人", "宜家", "", "" } };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_recyclerview);
		((TextView) findViewById(R.id.title_tv)).setText("周边");
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		RecyclerView recyv_list = (RecyclerView) findViewById(R.id.rv_main_content);

		// The activity is passed as the context, so both adapters inflate views and start
		// NearbySearchActivity from it.
		NearbyAdapter adapter = new NearbyAdapter(this);

		LinearLayoutManager verticalManager = new LinearLayoutManager(this);
		verticalManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyv_list.setLayoutManager(verticalManager);
		recyv_list.setAdapter(adapter);
	}

	public class NearbyAdapter extends
			RecyclerView.Adapter<NearbyAdapter.ViewHolder> {

		private LayoutInflater mInflater;
		private Context context;
		private Resources resources;

		public NearbyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
			resources = context.getResources();
		}

		@Override
		public int getItemCount() {
			// TITLES is final and set, so this always returns 8.
			return TITLES == null ? 0 : TITLES.length;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			// attachToRoot is false because the RecyclerView adds the item view itself.
			View view = mInflater.inflate(R.layout.item_nearby_tips, parent,
					false);
			ViewHolder viewHolder = new ViewHolder(view);
			viewHolder.txt_title = (TextView) view.findViewById(R.id.txt_title);
			viewHolder.recyv_list = (RecyclerView) view.findViewById(R.id.recyv_list);
			// Added once per holder: a holder is bound again each time it is reused.
			viewHolder.recyv_list.addItemDecoration(new RecycleViewDivider(
					context, LinearLayoutManager.HORIZONTAL, 1,
					resources.getColor(R.color.content_bg)));
			return viewHolder;
		}

		@Override
		public void onBindViewHolder(ViewHolder viewHolder, final int position) {

			// setCompoundDrawables draws using the bounds already set on the drawable. Without
			// setBounds, the icon would have zero size and not show.
			Drawable drawable = context.getResources().getDrawable(
					IMAGES[position]);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			viewHolder.txt_title.setCompoundDrawables(drawable, null, null, null);
			viewHolder.txt_title.setText(TITLES[position]);
			viewHolder.txt_title.setTextColor(resources.getColor(COLORS[position]));
			
			// A new grid adapter and layout manager are set on every bind. This way a reused
			// holder shows the keywords for its new position instead of those of its old row.
			NearbyAdapter2 adapter = new NearbyAdapter2(context,position);
			viewHolder.recyv_list.setLayoutManager(new FullyGridLayoutManager(context, 3));
			viewHolder.recyv_list.setAdapter(adapter);
		}

		public class ViewHolder extends RecyclerView.ViewHolder {

			TextView txt_title;
			RecyclerView recyv_list;

			public ViewHolder(View itemView) {
				super(itemView);
			}
		}
	}
	
	public class NearbyAdapter2 extends RecyclerView.Adapter<NearbyAdapter2.ViewHolder> {

		private LayoutInflater mInflater;
		private Context context;
		/**
		 * This is the DATAS row this adapter shows, fixed for the adapter's lifetime.
		 */
		private int index;

		public NearbyAdapter2(Context context,int index) {
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
			this.index = index;
		}

		@Override
		public int getItemCount() {
			return DATAS[index] == null ? 0 : DATAS[index].length;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			View view = mInflater.inflate(R.layout.textview3, parent,false);
			ViewHolder viewHolder = new ViewHolder(view);
			viewHolder.text = (TextView) view.findViewById(R.id.text);
			return viewHolder;
		}

		@Override
		public void onBindViewHolder(ViewHolder viewHolder, final int position) {

			// The keyword is captured as final for the listener. The listener is replaced on each
			// bind, so a reused cell never keeps an old keyword.
			final String item =DATAS[index][position];
			viewHolder.text.setText(item);
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// empty cells are only grid padding
					if (!TextUtils.isEmpty(item)){
						Intent intent = new Intent(context, NearbySearchActivity.class);
						// NearbySearchActivity gets the keyword under the extra key "name".
						intent.putExtra("name", item);
						context.startActivity(intent);
					}					
				}
			});			
		}

		public class ViewHolder extends RecyclerView.ViewHolder {

			TextView text;

			public ViewHolder(View itemView) {
				super(itemView);
			}
		}

	}
}
