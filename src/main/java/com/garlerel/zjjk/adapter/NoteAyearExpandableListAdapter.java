/*
 * Feeds an animated expandable list covering a year. Each group is a month showing its income,
 * expense and balance, and each group has a single child: a ListView of that month's days.
 * monthGroupList and monthChildList are read by the same group position. Tapping a day inside a
 * child list reports that NoteAdayInfo to the OnNoteAdayItemClickListener. Group, child and day
 * rows each keep their looked-up views in a tag-held cache.
 */
package com.garlerel.zjjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.bean.NoteAdayInfo;
import com.garlerel.zjjk.bean.NoteAmonthInfo;
import com.garlerel.zjjk.util.DisplayUtil;
import com.garlerel.zjjk.view.AnimatedExpandableListView;

import java.util.List;

public class NoteAyearExpandableListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
	private LayoutInflater inflater;
	private List<NoteAmonthInfo> monthGroupList;
	private List<List<NoteAdayInfo>> monthChildList;
	private OnNoteAdayItemClickListener adayItemClickListener;
	
	public NoteAyearExpandableListAdapter(Context context, List<NoteAmonthInfo> monthGroupList, List<List<NoteAdayInfo>> monthChildList, OnNoteAdayItemClickListener adayItemClickListener) {
		this.inflater = LayoutInflater.from(context);
		this.monthGroupList = monthGroupList;
		this.monthChildList = monthChildList;
		this.adayItemClickListener = adayItemClickListener;
	}

	@Override
	public int getGroupCount() {
		return monthGroupList == null ? 0 : monthGroupList.size();
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		// Each month has exactly one child view holding its whole day list, not one child per day.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return monthGroupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Since every group has one child, childPosition here is 0, which yields the month's first
		// day entry.
		return monthChildList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Stable ids hold because ids are simply the group and child positions.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are not selectable themselves. Day taps are instead handled by the nested
		// ListView's own item listener.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewCache groupCache = null;
		if (convertView == null) {
			groupCache = new GroupViewCache();
			convertView = inflater.inflate(R.layout.adapter_note_month_brief, null);
			groupCache.monthTV = (TextView) convertView.findViewById(R.id.monthTV);
			groupCache.incomeTV = (TextView) convertView.findViewById(R.id.incomeTV);
			// In this layout the expense field carries the id expandTV.
			groupCache.expendTV = (TextView) convertView.findViewById(R.id.expandTV);
			groupCache.balanceTV = (TextView) convertView.findViewById(R.id.balanceTV);
			convertView.setTag(groupCache);
		} else {
			groupCache = (GroupViewCache) convertView.getTag();
		}
		
		NoteAmonthInfo monthInfo = monthGroupList.get(groupPosition);
		int month = monthInfo.getMonth();
		String monthStr = month+"";
		// Pads single-digit months to two digits: month 3 becomes "03", while 11 stays "11".
		if (month < 10) {
			monthStr = "0" + month;
		}
		groupCache.monthTV.setText(monthStr);
		groupCache.incomeTV.setText(monthInfo.getIncome()+"");
		groupCache.expendTV.setText(monthInfo.getExpend()+"");
		groupCache.balanceTV.setText(monthInfo.getBalance()+"");
		
		return convertView;
	}

	@Override
	public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewCache childCache = null;
		if (convertView == null) {
			childCache = new ChildViewCache();
			convertView = inflater.inflate(R.layout.note_lv, null);
			childCache.allDayInfoForMonthLV = (ListView) convertView.findViewById(R.id.noteLV);
			convertView.setTag(childCache);
		} else {
			childCache = (ChildViewCache) convertView.getTag();
		}
		
		List<NoteAdayInfo> amonthDayInfoList = monthChildList.get(groupPosition);
		// A new day adapter and listener are built per bind, since a recycled child view may have
		// shown another month. The height is measured after the adapter is set, using the
		// FrameLayout variant of the helper.
		childCache.allDayInfoForMonthLV.setAdapter(new NoteDayInfoForMonthAdapter(amonthDayInfoList));
		DisplayUtil.measureFrameLayoutLVHeight(childCache.allDayInfoForMonthLV);
		childCache.allDayInfoForMonthLV.setOnItemClickListener(new ItemClickListener(amonthDayInfoList));
		
		return convertView;
	}
	
	private class GroupViewCache {
		private TextView monthTV;
		private TextView incomeTV;
		private TextView expendTV;
		private TextView balanceTV;
	}
	
	private class ChildViewCache {
		private ListView allDayInfoForMonthLV;
	}
	
	/**
	 * Lists one month's days inside a child view. It reuses the outer inflater, and each day's id
	 * is its position.
	 */
	private class NoteDayInfoForMonthAdapter extends BaseAdapter {
		private List<NoteAdayInfo> amonthDayInfoList;

		public NoteDayInfoForMonthAdapter(List<NoteAdayInfo> amonthDayInfoList) {
			this.amonthDayInfoList = amonthDayInfoList;
		}

		@Override
		public int getCount() {
			return amonthDayInfoList == null ? 0 : amonthDayInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return amonthDayInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewCache viewCache = null;
			if (convertView == null) {
				viewCache = new ViewCache();
				convertView = inflater.inflate(R.layout.adapter_note_aday_brief_for_month, null);
				viewCache.dateTV = (TextView) convertView.findViewById(R.id.dateTV);
				viewCache.incomeTV = (TextView) convertView.findViewById(R.id.incomeTV);
				viewCache.expendTV = (TextView) convertView.findViewById(R.id.expendTV);
				viewCache.balanceTV = (TextView) convertView.findViewById(R.id.balanceTV);
				convertView.setTag(viewCache);
			} else {
				viewCache = (ViewCache) convertView.getTag();
			}
			
			NoteAdayInfo aDayInfo = amonthDayInfoList.get(position);
			// The date line joins the day's date number and its weekday with a "/".
			viewCache.dateTV.setText(aDayInfo.getDateNum()+"/"+aDayInfo.getWeekDay());
			viewCache.incomeTV.setText("收入:"+aDayInfo.getIncomeAll());
			viewCache.expendTV.setText("支出:"+aDayInfo.getExpendAll());
			viewCache.balanceTV.setText("结余:"+aDayInfo.getBalanceAll());
			
			return convertView;
		}
		
		private class ViewCache {
			private TextView dateTV;
			private TextView incomeTV;
			private TextView expendTV;
			private TextView balanceTV;
		}
		
	}
	
	/**
	 * Keeps the month's own day list, so a click position maps to a day within that month.
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		private List<NoteAdayInfo> amonthDayInfoList;
		
		public ItemClickListener(List<NoteAdayInfo> amonthDayInfoList) {
			this.amonthDayInfoList = amonthDayInfoList;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Nothing happens on a tap when the listener or the list is null.
			if (adayItemClickListener != null && amonthDayInfoList != null) {
				adayItemClickListener.onNoteAdayItemClick(amonthDayInfoList.get(position));
			}
		}
	}
	
	public interface OnNoteAdayItemClickListener {
		public void onNoteAdayItemClick(NoteAdayInfo adayInfo);
	}
	
}
