/*
 * Shows the notes for a time range given by the launching Intent: a "time" long array holding the
 * start and end, and an int "type" that picks the title. onCreate binds the views, reads the
 * extras, builds the adapter over two parallel lists, then fills them through onDateChanged.
 * onDateChanged queries NoteTable for the income and expense totals and for the per-day groups,
 * then notifies the adapter. Tapping a note opens Act_NoteAdd with request code 7, and a RESULT_OK
 * reply reruns the same refresh.
 */
package com.garlerel.zjjk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.adapter.NoteAdayInfoAdapter;
import com.garlerel.zjjk.bean.Note;
import com.garlerel.zjjk.bean.NoteAdayInfo;
import com.garlerel.zjjk.db.NoteTable;
import com.garlerel.zjjk.util.DateUtil;
import com.garlerel.zjjk.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @describ 今日、本周、本月、某日的记账详情
 * 
 */
public class Act_NoteDetails extends Act_Base {

	/**
	 * The "type" extra must equal one of these values; Act_NoteYearDetails sends TYPE_SOME_DAY,
	 * for which the title is built from time[0].
	 */
	public static final int TYPE_TODAY = 1;			// 今日账单
	public static final int TYPE_CURRENT_WEEK = 2;	// 本周账单
	public static final int TYPE_CURRENT_MONTH = 3;	// 本月账单
	public static final int TYPE_SOME_DAY = 4;		// 某日账单
	
	/**
	 * 某个时间段的开始时间与结束时间(单天的情况， 这个两个时间是一样的)
	 */
	private long[] time;
	
	/**
	 * 所支持的账单种类: 今日TYPE_TODAY, 本周TYPE_CURRENT_WEEK, 本月TYPE_CURRENT_MONTH, 某天TYPE_SOME_DAY
	 */
	private int noteCountType;
	
    private Button leftBtn;
    private Button rightBtn;
    private TextView titleTV;
    
	private TextView detailsExpendAll; // 支出总金额
	private TextView detailBalanceAll; // 结余
	private TextView detailsIncomeAll; // 收入总金额

	/**
	 * 记账列表
	 */
	private ListView noteLV;
	
	/** 
	 *	根据主布局，里面的每一个item由若干(不定)的记账条目组成，
	 *	所以需要一个ListView模式的Adapter
	 */
	private NoteAdayInfoAdapter noteAdayInfoAdapter;
	
	/**
	 * 日期资料集合( 每条信息表示一个日期)
	 */
	private List<NoteAdayInfo> adayInfoList;
	
	/**
	 * 一个日期对应若干个Note
	 */
	private List<List<Note>> allDaysNoteList;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.act_notedetails);

        initView();
        
        initData();

        initMonitor();
    }

    private void initView() {
        leftBtn = (Button) findViewById(R.id.left_btn);
        rightBtn = (Button) findViewById(R.id.right_btn);
        // This screen has no right-hand action, so the title bar's right button is hidden.
        rightBtn.setVisibility(View.GONE);
        titleTV = (TextView) findViewById(R.id.title_tv);
        
        detailsExpendAll = (TextView) findViewById(R.id.details_expend_all);
        detailBalanceAll = (TextView) findViewById(R.id.details_balance_all);
        detailsIncomeAll = (TextView) findViewById(R.id.details_income_all);
        
        noteLV = (ListView) findViewById(R.id.noteLV);
        View emptyView = findViewById(R.id.emptyView);
        // The list shows this view in place of rows whenever the adapter is empty, for example a
        // range that has no notes.
        noteLV.setEmptyView(emptyView);
        
    }

    private void initData() {
        // getExtras() must be non-null, and "time" needs at least two entries: time[0] is the
        // start and time[1] is the end of every query here. For a single day both entries are
        // equal.
        time = getIntent().getExtras().getLongArray("time");
        noteCountType = getIntent().getExtras().getInt("type");
        
        switch(noteCountType){
        case TYPE_TODAY:
            titleTV.setText("今日账单");
        	break;
        case TYPE_CURRENT_WEEK:
            titleTV.setText("本周账单");
            break;
        case TYPE_CURRENT_MONTH:
            titleTV.setText("本月账单");
            break;
        case TYPE_SOME_DAY:
            titleTV.setText("账单" + DateUtil.convertLongTime2Str(time[0], DateUtil.PATTERN_6));
            break;
        // An unknown type shows an error toast and closes the screen; the return keeps
        // initNoteLVData and the queries from running.
        default:
        	ToastUtil.showToast("应用数据出错", Toast.LENGTH_LONG);
        	finish();
        	return;
        }
        
        // The lists and adapter must exist before onDateChanged, because updateLVData clears and
        // refills these same lists.
        initNoteLVData();
        
        onDateChanged();
    }
    
    /**
     * 当信息要展示记录的起始时间变动时， 界面需要调用的方法
     */
    private void onDateChanged() {
    	updateBriefData();
    	updateLVData();
    }

    /**
     * 更新简要信息展示
     */
    private void updateBriefData(){
    	// The third argument selects the money type: the sum for 1 is shown as income and the sum
    	// for 0 as expense, both over time[0]..time[1].
    	float incomeAll = NoteTable.getMoneyByMoneyType(time[0], time[1], 1);
    	float expendAll = NoteTable.getMoneyByMoneyType(time[0], time[1], 0);
        detailsIncomeAll.setText("￥" + incomeAll);
        detailsExpendAll.setText("￥" + expendAll);
        
		// Rounding to two places keeps float error out of the text: a difference of 7.0499997
		// becomes 704.99997, Math.round gives 705, and dividing by 100 gives 7.05.
		float balance = ((float)Math.round((incomeAll - expendAll) * 100)) / 100; // 使用四舍五入保证两位小数
        
        detailBalanceAll.setText("￥" + balance);
    }

	private void initNoteLVData() {
		adayInfoList = new ArrayList<NoteAdayInfo>();
		allDaysNoteList = new ArrayList<List<Note>>();
		// The adapter holds these exact list instances, and updateLVData changes them in place, so
		// assigning new lists later would leave the adapter showing stale data.
		noteAdayInfoAdapter = new NoteAdayInfoAdapter(Act_NoteDetails.this,
				adayInfoList, allDaysNoteList, new NoteItemClickListener());
		noteLV.setAdapter(noteAdayInfoAdapter);
	}
	
    private class NoteItemClickListener implements NoteAdayInfoAdapter.OnNoteItemClickListener {
		@Override
		public void onNoteItemClick(Note note) {
			
			// 携带需要修改的记账数据
			Intent intent = new Intent(Act_NoteDetails.this,Act_NoteAdd.class);
			// The note goes to Act_NoteAdd to be edited; request code 7 is the value
			// onActivityResult checks before it refreshes.
			intent.putExtra("note", note);

			// 激活Activity
			startActivityForResult(intent, 7);
		}
    }

    /**
     * Only a RESULT_OK reply to request 7 reloads the totals and list; a cancelled edit or any
     * other request leaves the screen as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch (requestCode) {
    	case 7:
    		if (RESULT_OK == resultCode) {
    			// 刷新ListView的数据
    			onDateChanged();
    		} 
    		break;
    	default:
    		break;
    	}
    }

	private void initMonitor() {
		ClickListener clickListener = new ClickListener();
		leftBtn.setOnClickListener(clickListener);
	}
	
	private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
            	finish();
                break;
            default:
                break;
            }
        }
	}
	
	/**
	 * 给List集合填充数据
	 */
	private void updateLVData() {
		// 1、清空原list数据
		adayInfoList.clear();
		// Both lists are cleared together so that the day at index i in adayInfoList always
		// matches the note list at index i in allDaysNoteList.
		allDaysNoteList.clear();

		// 2、向list添加NoteAdayInfo
		adayInfoList.addAll(NoteTable.getDayMoneyCountByTime(time[0], time[1]));
		
		// 3、初始化一个日期对应的Note集合
		for (int i = 0; i < adayInfoList.size(); i++) {
			NoteAdayInfo adayInfo = adayInfoList.get(i);
			// Each day's notes come from a separate query keyed on that day's time, so the child
			// list lines up with its day summary.
			allDaysNoteList.add(NoteTable.getNotesOfDay(adayInfo.getTime()));

		}

		// 4、反馈数据被改变
		noteAdayInfoAdapter.notifyDataSetChanged();
	}
}
