/*
 * Shows one row per day of notes: a header with the date, the weekday and that day's income,
 * expense and balance totals, above a nested ListView of that day's notes. adayInfoList and
 * noteDetailList are read by the same position, so index i of each must describe the same day.
 * noteDetailList therefore needs at least as many entries as adayInfoList. A tap on a nested note
 * is passed to the OnNoteItemClickListener with the tapped Note.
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
import com.garlerel.zjjk.bean.Note;
import com.garlerel.zjjk.bean.NoteAdayInfo;
import com.garlerel.zjjk.util.DisplayUtil;

import java.util.List;

public class NoteAdayInfoAdapter extends BaseAdapter {
	private Context context;
	private List<NoteAdayInfo> adayInfoList;
	private List<List<Note>> noteDetailList;
	private OnNoteItemClickListener itemClickListener;

	public NoteAdayInfoAdapter(Context context, List<NoteAdayInfo> adayInfoList, List<List<Note>> noteDetailList, OnNoteItemClickListener itemClickListener) {
		this.context = context;
		this.adayInfoList = adayInfoList;
		this.noteDetailList = noteDetailList;
		this.itemClickListener = itemClickListener;
	}

	@Override
	public int getCount() {
		return adayInfoList == null ? 0 : adayInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return adayInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache = null;
		// On first inflate, the child views are looked up once and kept in a ViewCache set as the
		// tag. A recycled row reads that tag back instead of searching again.
		if (convertView == null) {
			viewCache = new ViewCache();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_note_aday, null);
			viewCache.dateTV = (TextView) convertView.findViewById(R.id.dateTV);
			viewCache.weekdayTV = (TextView) convertView.findViewById(R.id.weekdayTV);
			viewCache.incomeTV = (TextView) convertView.findViewById(R.id.incomeTV);
			viewCache.expendTV = (TextView) convertView.findViewById(R.id.expendTV);
			viewCache.balanceTV = (TextView) convertView.findViewById(R.id.balanceTV);
			viewCache.noteLV = (ListView) convertView.findViewById(R.id.noteLV);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		
		NoteAdayInfo aDayInfo = adayInfoList.get(position);
		viewCache.dateTV.setText(aDayInfo.getDateNum());
		viewCache.weekdayTV.setText(aDayInfo.getWeekDay());
		viewCache.incomeTV.setText("收入:"+aDayInfo.getIncomeAll());
		viewCache.expendTV.setText("支出:"+aDayInfo.getExpendAll());
		viewCache.balanceTV.setText("结余:"+aDayInfo.getBalanceAll());
		
		// A fresh inner adapter and click listener are made on every bind, because a recycled row
		// may now show a different day.
		final List<Note> noteList = noteDetailList.get(position);
		viewCache.noteLV.setAdapter(new NoteDetailAdapter(context, noteList));
		viewCache.noteLV.setOnItemClickListener(new ItemClickListener(noteList));
		// This is called after setAdapter, so the nested list is measured with this day's notes,
		// not the previous occupant's.
		DisplayUtil.measureLinearLayoutLVHeight(viewCache.noteLV);
		
		return convertView;
	}
	
	private class ViewCache {
		private TextView dateTV;
		private TextView weekdayTV;
		private TextView incomeTV;
		private TextView expendTV;
		private TextView balanceTV;
		private ListView noteLV;
	}
	
	/**
	 * Holds one day's note list, so the clicked position indexes into that day's notes rather than
	 * the outer list of days.
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		private List<Note> noteList;
		
		public ItemClickListener(List<Note> noteList) {
			this.noteList = noteList;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// With no listener or no list, the tap does nothing.
			if (itemClickListener != null && noteList != null) {
				itemClickListener.onNoteItemClick(noteList.get(position));
			}
		}
	}
	
	public interface OnNoteItemClickListener {
		public void onNoteItemClick(Note note);
	}

}
