/*
 * Lists single ledger notes, each showing its category, detail text and amount. The amount is
 * colored by the note's money type. Row views are inflated once and reused through a tag-held
 * ViewCache.
 */
package com.garlerel.zjjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.bean.Note;

import java.util.List;

public class NoteDetailAdapter extends BaseAdapter {
	private Context context;
	private List<Note> noteDetailList;
	
	public NoteDetailAdapter(Context context, List<Note> noteDetailList) {
		this.context = context;
		this.noteDetailList = noteDetailList;
	}

	@Override
	public int getCount() {
		return noteDetailList == null ? 0 : noteDetailList.size();
	}

	@Override
	public Object getItem(int position) {
		return noteDetailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are all 0 and are not used to tell notes apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Looked-up views live in the tag, so a recycled row skips findViewById.
		ViewCache viewCache = null;
		if (convertView == null) {
			viewCache = new ViewCache();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_note_details, null);
			viewCache.typeTV = (TextView) convertView.findViewById(R.id.typeTV);
			viewCache.detailTV = (TextView) convertView.findViewById(R.id.detailTV);
			viewCache.moneyTV = (TextView) convertView.findViewById(R.id.moneyTV);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		
		Note note = noteDetailList.get(position);
		viewCache.typeTV.setText(note.getMoneyDetialType());
		viewCache.detailTV.setText(note.getDetails());
		viewCache.moneyTV.setText(note.getMoney()+"");
		// Money type 0 turns the amount red_fc000d, and any other value green_0fb1a3. Both
		// branches set a color, so a recycled row never keeps the previous note's color.
		if (note.getMoneyType() == 0) {
			viewCache.moneyTV.setTextColor(context.getResources().getColor(R.color.red_fc000d));
		} else {
			viewCache.moneyTV.setTextColor(context.getResources().getColor(R.color.green_0fb1a3));
		}
		
		return convertView;
	}
	
	private class ViewCache {
		private TextView typeTV;
		private TextView detailTV;
		private TextView moneyTV;
	}

}
