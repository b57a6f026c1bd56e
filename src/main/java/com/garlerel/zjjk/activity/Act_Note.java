/*
 * Shows the user's notebook summary: today's, this week's and this month's income and expense
 * sums, a month balance, and a bar whose height follows the month's expense share of income.
 * updateData rebuilds today's date parts and the day, week and month ranges, then setViewData
 * queries NoteTable for each range with money type 1 for income and 0 for expense. Tapping the
 * today, week or month rows opens Act_NoteDetails with that range. An "UPDATE_NOTE" event, posted
 * by Act_NoteAdd after each save, triggers a full refresh.
 */
package com.garlerel.zjjk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlerel.eventbus.EventBus;
import com.garlerel.eventbus.Subscriber;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.db.NoteTable;
import com.garlerel.zjjk.util.DateUtil;
import com.garlerel.zjjk.util.DisplayUtil;
import com.garlerel.zjjk.util.Logger;

public class Act_Note extends Act_Base {

	private Button addBtn;
	private Button leftBtn,rightBtn;
	private TextView month_note,year_note,income_all,expend_all,
		balance_all,today_note,today_income,note_date,today_expend,
		week_income,week_expend,month_income,month_expend,note_week,
		note_month;
	private View note_histogram;
	/**
	 * Year, month and day strings of the current date, in that order, rebuilt on each refresh.
	 */
	private String[] todayParts;
	/**
	 * Range bounds that DateUtil parses from date strings; each pair feeds both the NoteTable sums
	 * and the extras sent to the detail screen.
	 */
	private long dayTime,weekStartTime,weekEndTime,monthStartTime,monthEndTime;
	/**
	 * Labels for the date, the week span and the month span; the spans are month.day pairs joined
	 * by a dash.
	 */
	private String dateTime,week,month;
	private LinearLayout lay_today,lay_week,lay_month;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_note);
		// initView must run before initMonitor and initData, since both use the views it looks up.
		initView();
		initMonitor();
		initData();
		// Registered after the first refresh; onDestroy unregisters, so no event reaches a
		// destroyed activity.
		EventBus.getDefault().register(this);
	}
	
	private void initView(){
		addBtn = (Button) findViewById(R.id.note_add_btn);
		leftBtn = (Button) findViewById(R.id.left_btn);
		rightBtn = (Button) findViewById(R.id.right_btn);
		
		/* title */
		TextView title = (TextView) findViewById(R.id.title_tv);
		title.setText("我的记账本");
		
		/* summary */
		month_note = (TextView) findViewById(R.id.month_note);
		year_note = (TextView) findViewById(R.id.year_note);
		income_all = (TextView) findViewById(R.id.income_all);
		expend_all = (TextView) findViewById(R.id.expend_all);
		balance_all = (TextView) findViewById(R.id.balance_all);
		
		/* today */
		today_note = (TextView) findViewById(R.id.today_note);
		today_income = (TextView) findViewById(R.id.today_income);
		note_date = (TextView) findViewById(R.id.note_date);
		today_expend = (TextView) findViewById(R.id.today_expend);
		
		/* week */
		week_income = (TextView) findViewById(R.id.week_income);
		note_week = (TextView) findViewById(R.id.note_week);
		week_expend = (TextView) findViewById(R.id.week_expend);
		
		/* month */
		month_income = (TextView) findViewById(R.id.month_income);
		month_expend = (TextView) findViewById(R.id.month_expend);
		note_month = (TextView) findViewById(R.id.note_month);
		
		note_histogram = findViewById(R.id.note_histogram);
		
		lay_today = (LinearLayout) findViewById(R.id.lay_today);
		lay_week = (LinearLayout) findViewById(R.id.lay_week);
		lay_month = (LinearLayout) findViewById(R.id.lay_month);
	}
	
	private void initData(){
		updateData();
	}
	
	private void updateData(){
		// Must run first: getMonthDay() and setViewData() read todayParts as year, month and day, in
		// that order.
		todayParts = DateUtil.getTodayTime(DateUtil.PATTERN_1).split("-");
		getDay();
		getWeekDay();
		getMonthDay();
		setViewData();
	}
	
	private void setViewData(){
		month_note.setText(todayParts[1]);
		year_note.setText("/"+todayParts[0]);
		today_note.setText(todayParts[2]);
		/* 一个月的收入与支出 */
		float incomeAll = NoteTable.getMoneyByMoneyType(monthStartTime,monthEndTime,1);
		float expendAll = NoteTable.getMoneyByMoneyType(monthStartTime,monthEndTime,0);
		// The day range passes dayTime as both start and end.
		today_income.setText("收入:￥"+NoteTable.getMoneyByMoneyType(dayTime,dayTime,1));
		today_expend.setText("支出:￥"+NoteTable.getMoneyByMoneyType(dayTime,dayTime,0));
		week_income.setText("收入:￥"+NoteTable.getMoneyByMoneyType(weekStartTime,weekEndTime,1));
		Logger.i(weekStartTime+","+weekEndTime);
		week_expend.setText("支出:￥"+NoteTable.getMoneyByMoneyType(weekStartTime,weekEndTime,0));
		month_income.setText("收入:￥"+incomeAll);
		month_expend.setText("支出:￥"+expendAll);
		income_all.setText("收入总额:  ￥"+incomeAll);
		expend_all.setText("支出总额:  ￥"+expendAll);
		// Rounds the balance to two decimals, e.g. 10.456 becomes 1045.6, rounds to 1046, then
		// 10.46.
		float balance = Math.round(((incomeAll-expendAll)*100))/(float)100;  
		balance_all.setText("余        额:  ￥"+balance);
		
		/* 直方图 */
		ViewGroup.LayoutParams p = note_histogram.getLayoutParams();
		int bigView = DisplayUtil.dip2px(100);
		// The bar is 100dp scaled by expense over income, e.g. income 200 and expense 50 give a
		// quarter of 100dp. When expense equals or exceeds income, including both being zero, the
		// height is 0, so the division runs only when income is larger.
		if(incomeAll-expendAll <= 0){
			p.height = 0;
		}else{
			p.height = (int) (bigView*(expendAll/incomeAll));
		}
		// Setting the params again is what applies the new height.
		note_histogram.setLayoutParams(p);
		
		/* set tip*/
		note_week.setText(week);
		note_month.setText(month);
		note_date.setText(dateTime);
	}
	
	/*获取当天的时间*/
	private void getDay(){
		final String[] date = DateUtil.getNowDate();
		dayTime = DateUtil.convertStrTime2Long(date[0]+"-"+date[1]+"-"+date[2], "yyyy-MM-dd");
		dateTime = date[0]+"."+date[1]+"."+date[2];
	}
		
	/*获取一周的时间*/
	private void getWeekDay(){
		/*本周日期*/
		final String[] weekDay = DateUtil.getWeek();
		weekStartTime = DateUtil.convertStrTime2Long(weekDay[0], DateUtil.PATTERN_1);
		weekEndTime = DateUtil.convertStrTime2Long(weekDay[1], DateUtil.PATTERN_1);
		
		// Assumes getWeek returns dash-separated year-month-day strings; indexes 1 and 2 pick the
		// month and day.
		final String[] first = weekDay[0].split("-");
		final String weekFirst = first[1]+"."+first[2];
		final String[] last = weekDay[1].split("-");
		final String weekLast = last[1]+"."+last[2];
		week = weekFirst+"-"+weekLast;
	}
	
	/*获取一月的时间*/
	private void getMonthDay(){
		/*本月日期*/
		final int yearNum = Integer.parseInt(todayParts[0]);
		final int monthNum = Integer.parseInt(todayParts[1]);
		final String[] monthDay = DateUtil.getMonthStartAndEndStr(yearNum,monthNum);
		long[] monthDayLong = DateUtil.getMonthStartAndEndLong(yearNum,monthNum);
		monthStartTime = monthDayLong[0];
		monthEndTime = monthDayLong[1];
		
		final String[] first = monthDay[0].split("-");
		final String monthFirst = first[1]+"."+first[2];
		final String[] last = monthDay[1].split("-");
		final String monthLast = last[1]+"."+last[2];
		month = monthFirst+"-"+monthLast;
	}
	
	private void initMonitor(){
		ClickListener clickListener = new ClickListener();
		addBtn.setOnClickListener(clickListener);
		leftBtn.setOnClickListener(clickListener);
		rightBtn.setOnClickListener(clickListener);
		
		lay_today.setOnClickListener(clickListener);
		lay_week.setOnClickListener(clickListener);
		lay_month.setOnClickListener(clickListener);
	}
	
	private class ClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.note_add_btn:
				intent2Add();
				break;
			case R.id.lay_today:/*今天*/
				// Each array holds start then end.
				long[] time = {dayTime,dayTime};
				intent2NoteDetail(time,Act_NoteDetails.TYPE_TODAY);
				break;
			case R.id.lay_week:/*一周*/
				long[] weekTime = {weekStartTime,weekEndTime};
				intent2NoteDetail(weekTime,Act_NoteDetails.TYPE_CURRENT_WEEK);
				break;
			case R.id.lay_month:/*一个月*/
				long[] monthTime = {monthStartTime,monthEndTime};
				intent2NoteDetail(monthTime,Act_NoteDetails.TYPE_CURRENT_MONTH);
				break;
			case R.id.left_btn:
				finish();
				break;
			case R.id.right_btn:
				intent2YearDetail();
				break;
			}
		}
		
	}
	
	/**
	 * 去查看今天/一周/一月的详情
	 * @param type 1：今天，2：一周，3：一月
	 */
	private void intent2NoteDetail(long[] time,int type){
		Intent intent = new Intent(this,Act_NoteDetails.class);
		Bundle bundle = new Bundle();
		// The receiving screen has to read these same "time" and "type" keys.
		bundle.putLongArray("time",time);
		bundle.putInt("type", type);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	private void intent2Add(){
		Intent intent = new Intent(this,Act_NoteAdd.class);
		startActivity(intent);
	}
	
	private void intent2YearDetail(){
		Intent intent = new Intent(this,Act_NoteYearDetails.class);
		startActivity(intent);
	}
	
	/**
	 * 接收到更新当前Activity的通知
	 */
	@Subscriber(tag = "UPDATE_NOTE")
	private void receiveUpdate(boolean b){
		// Recomputes the dates as well as the sums, so a refresh after midnight moves to the new
		// day.
		updateData();
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy, matching the register in onCreate.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
