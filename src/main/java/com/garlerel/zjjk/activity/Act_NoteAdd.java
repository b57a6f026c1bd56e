/*
 * Lets the user enter a new income or expense record or edit an existing one. When started with a
 * "note" extra, the form is filled from that Note, and save updates it and closes; otherwise a
 * fresh Note is created, and save adds it and clears the form for the next entry. Money type,
 * category and date are picked from dialogs. The category dialog shown depends on the chosen money
 * type, and choosing a money type empties the category. Every successful save posts the
 * "UPDATE_NOTE" event that Act_Note listens for.
 */
package com.garlerel.zjjk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlerel.eventbus.EventBus;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.adapter.SimpleTextAdapter;
import com.garlerel.zjjk.bean.Note;
import com.garlerel.zjjk.db.NoteTable;
import com.garlerel.zjjk.util.AnimShakeUtil;
import com.garlerel.zjjk.util.CustomDialogUtil;
import com.garlerel.zjjk.util.DateUtil;
import com.garlerel.zjjk.util.ToastUtil;
import com.garlerel.zjjk.view.dateTime.DateTimePickerDialog;

public class Act_NoteAdd extends Act_Base {
	
	private Button saveBtn,leftBtn,rightBtn;
	private TextView moneyTypeTV,moneyDetailTypeTV,timeTV,titleTV;
	private EditText moneyET;
	private EditText remarkET;
	/**
	 * Each dialog is built on first use and reused after that; onDestroy dismisses all three.
	 */
	private Dialog moneyTypeDialog,incomeTypeDialog,expendTypeDialog;
	/**
	 * The record being created or edited; save writes the form into it before passing it to
	 * NoteTable.
	 */
	private Note note;
	private boolean isToCreateNewNote;//true：表示从记一笔创建新的记录，false：从详情里点进来看详情，可以修改

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_addnote);
		initView();
		initData();
		initMonitor();
	}
	
	private void initView(){
		saveBtn = (Button) findViewById(R.id.add_save_btn);
		leftBtn = (Button) findViewById(R.id.left_btn);
		rightBtn = (Button) findViewById(R.id.right_btn);
		rightBtn.setVisibility(View.GONE);
		titleTV = (TextView) findViewById(R.id.title_tv);
		moneyTypeTV = (TextView) findViewById(R.id.add_moneytype);
		moneyDetailTypeTV = (TextView) findViewById(R.id.add_type);
		timeTV = (TextView) findViewById(R.id.add_time);
		moneyET = (EditText) findViewById(R.id.add_money);
		remarkET = (EditText) findViewById(R.id.add_details);
	}
	
	private void initData(){
		// A missing extra means create mode; any Note passed in switches to edit mode.
		note = (Note) getIntent().getSerializableExtra("note");
		if(note == null){
			isToCreateNewNote = true;
			initNewNote();
		}else{
			initNoteToEdit();
			isToCreateNewNote = false;
		}
	}

	private void initNewNote(){
		note = new Note();
		// New records start dated today, in the same pattern that save later parses.
		timeTV.setText(DateUtil.getTodayTime(DateUtil.PATTERN_1));
		titleTV.setText("记一笔");
	}
	
	private void initNoteToEdit(){
		titleTV.setText("记一笔(修改)");
		// Money type 0 is shown as expense and any other value as income, matching the codes save
		// writes.
		if(note.getMoneyType() == 0){
			moneyTypeTV.setText("支出");
		}else{
			moneyTypeTV.setText("收入");
		}
		moneyDetailTypeTV.setText(note.getMoneyDetialType());
		String dateTime = DateUtil.convertLongTime2Str(note.getTime(), DateUtil.PATTERN_1);
		timeTV.setText(dateTime);
		moneyET.setText(note.getMoney()+"");
		remarkET.setText(note.getDetails());
	}
	
	private void initMonitor(){
		ClickListener clickListener = new ClickListener();
		saveBtn.setOnClickListener(clickListener);
		leftBtn.setOnClickListener(clickListener);
		moneyTypeTV.setOnClickListener(clickListener);
		moneyDetailTypeTV.setOnClickListener(clickListener);
		timeTV.setOnClickListener(clickListener);
	}
	
	private class ClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.add_moneytype:
				showMoneyTypeDialog();
				break;
			case R.id.add_type:
				// Only the exact text "收入" opens the income categories; anything else, including
				// an empty type, opens the expense list.
				if(moneyTypeTV.getText().toString().trim().equals("收入"))
				showIncomeTypeDialog();
				else
				showExpendTypeDialog();
				break;
			case R.id.add_time:
				selectTimeDialog();
				break;
			case R.id.add_save_btn:
				save();
				break;
			case R.id.left_btn:
				finish();
				break;
			}
		}
		
	}

	/**
	 * 弹出选择收支类型的dialog
	 */
	private void showMoneyTypeDialog(){
		if(moneyTypeDialog == null){
			final String[] moneyTypesArr = new String[]{"支出","收入"};
			moneyTypeDialog = CustomDialogUtil.getSimpleTextLVDialog(this,"选择收支类型");
			ListView lv = (ListView) moneyTypeDialog.findViewById(R.id.simpleTextLV);
			SimpleTextAdapter adapter = new SimpleTextAdapter(this,moneyTypesArr);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					moneyTypeTV.setText(moneyTypesArr[position]);
					// The category is cleared because the two lists differ, so save rejects the
					// form until a matching category is picked.
					moneyDetailTypeTV.setText("");
					dismissMoneyTypeDialog();
				}
			});
		}
		// The guard keeps a second tap from showing an open dialog again; a failure to show is
		// printed and otherwise ignored.
		if(!moneyTypeDialog.isShowing()){
			try {
				moneyTypeDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void dismissMoneyTypeDialog(){
		if(moneyTypeDialog != null){
			moneyTypeDialog.dismiss();
		}
	}
	
	/**
	 * 弹出收入类型
	 */
	private void showIncomeTypeDialog(){
		if(incomeTypeDialog == null){
			final String[] incomeType = new String[]{"工资","奖金","补贴"};
			incomeTypeDialog = CustomDialogUtil.getSimpleTextLVDialog(this,"选择收支类型");
			ListView lv = (ListView) incomeTypeDialog.findViewById(R.id.simpleTextLV);
			SimpleTextAdapter adapter = new SimpleTextAdapter(this,incomeType);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					moneyDetailTypeTV.setText(incomeType[position]);
					dismissIncomeTypeDialog();
				}
			});
		}
		if(!incomeTypeDialog.isShowing()){
			try {
				incomeTypeDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void dismissIncomeTypeDialog(){
		if(incomeTypeDialog != null){
			incomeTypeDialog.dismiss();
		}
	}
	
	/**
	 * 弹出支出类型
	 */
	private void showExpendTypeDialog(){
		if(expendTypeDialog == null){
			final String[] expendType = new String[]{"出行","餐费","住宿","烟钱"};
			expendTypeDialog = CustomDialogUtil.getSimpleTextLVDialog(this,"选择收支类型");
			ListView lv = (ListView) expendTypeDialog.findViewById(R.id.simpleTextLV);
			SimpleTextAdapter adapter = new SimpleTextAdapter(this,expendType);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					moneyDetailTypeTV.setText(expendType[position]);
					dismissExpendTypeDialog();
				}
			});
		}
		if(!expendTypeDialog.isShowing()){
			try {
				expendTypeDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void dismissExpendTypeDialog(){
		if(expendTypeDialog != null){
			expendTypeDialog.dismiss();
		}
	}
	
	/**
	 * 弹出选择时间的Dialog
	 */
	private void selectTimeDialog(){
		// A new picker is built on every tap, unlike the list dialogs.
		DateTimePickerDialog dialog = new DateTimePickerDialog(this,
			new DateTimePickerDialog.OnDateTimeSetListener() {

				@Override
				public void onDateTimeSet(int year, int monthOfYear,
						int dayOfMonth, int hour, int minute) {
					// A month or day below 10 gets a leading zero, e.g. month 3 becomes "03" while
					// 12 stays "12"; the values are used as the picker reports them.
					String date = year+"-"+(monthOfYear>9?monthOfYear:"0"+monthOfYear)
							+"-"+(dayOfMonth>9?dayOfMonth:"0"+dayOfMonth);
					timeTV.setText(date);
				}
			}
		);
		dialog.show();
	}
	
	/**
	 * 检查所有输入内容是否有误，OK的才能保存，反之提示
	 */
	private void save(){
		// The checks run in order and only the first empty or invalid field is shaken. An amount
		// that is not a number, such as a lone ".", is shaken like an empty one. Nothing is stored
		// until all of them pass.
		String money = moneyET.getText().toString().trim();
		// NaN stays in amount when parsing fails, and the next check treats that like empty input.
		float amount = Float.NaN;
		try {
			amount = Float.parseFloat(money);
		} catch (NumberFormatException e) {
		}
		if(TextUtils.isEmpty(money) || Float.isNaN(amount)){
			AnimShakeUtil.shake(moneyET);
		}else if(amount <= 0){
			ToastUtil.showToast("金额不能小于0",Toast.LENGTH_SHORT);
			AnimShakeUtil.shake(moneyET);
		}else if(TextUtils.isEmpty(moneyTypeTV.getText().toString().trim())){
			AnimShakeUtil.shake(moneyTypeTV);
		}else if(TextUtils.isEmpty(moneyDetailTypeTV.getText().toString().trim())){
			AnimShakeUtil.shake(moneyDetailTypeTV);
		}else if(TextUtils.isEmpty(timeTV.getText().toString().trim())){
			AnimShakeUtil.shake(timeTV);
		}else{
			
			// The date text is parsed with PATTERN_1, the pattern used to fill it by default, so
			// the picker's dash-joined text has to fit that pattern too.
			note.time = DateUtil.convertStrTime2Long(timeTV.getText().toString(), DateUtil.PATTERN_1);
			note.moneyDetialType = moneyDetailTypeTV.getText().toString().trim();
			// Stored as a double parsed from the same trimmed text that passed the float check.
			note.money = Double.parseDouble(moneyET.getText().toString().trim());
			// If the type text matches neither label, moneyType keeps its previous value.
			if(moneyTypeTV.getText().toString().trim().equals("支出")){
				note.moneyType = 0;
			}else if(moneyTypeTV.getText().toString().trim().equals("收入")){
				note.moneyType = 1;
			}
			note.details = remarkET.getText().toString().trim();
			if(isToCreateNewNote){
				/* 从记一笔创建新的 */
				NoteTable.addNote(note);
				ToastUtil.showToast("保存成功！",Toast.LENGTH_SHORT);
				// The form is reset but the activity stays open, and the same note object is
				// written into on the next save.
				clearContent();
			}else{
				/* 从详情里点进来看详情，可以修改 */
				ToastUtil.showToast("修改成功！",Toast.LENGTH_SHORT);
				//update
				NoteTable.updateNote(note);
				// Edit mode reports RESULT_OK and closes instead of clearing the form.
				finishAndNotifyUpdate();
			}
			// Runs after both adding and editing, so Act_Note refreshes its sums either way.
			notifyNoteActUpdate();
		}
	}
	
	/**
	 * 结束Activity，并通知上一级Activity更新
	 */
	private void finishAndNotifyUpdate(){
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	/**
	 * note表发生更改，通知Act_Note去刷新
	 */
	private void notifyNoteActUpdate(){
		// Act_Note's receiver ignores the boolean payload; only the tag matters.
		EventBus.getDefault().post(true,"UPDATE_NOTE");
	}
	
	private void clearContent(){
		moneyET.setText("");
		// The money type resets to expense rather than empty, so the next entry starts as an
		// expense.
		moneyTypeTV.setText("支出");
		moneyDetailTypeTV.setText("");
		timeTV.setText(DateUtil.getTodayTime(DateUtil.PATTERN_1));
		remarkET.setText("");
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing here keeps an open dialog from outliving its activity's window.
		dismissMoneyTypeDialog();
		dismissIncomeTypeDialog();
		dismissExpendTypeDialog();
		super.onDestroy();
	}
	
}
