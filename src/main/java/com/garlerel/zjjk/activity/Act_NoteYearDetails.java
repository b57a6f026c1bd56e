/*
 * Shows one year's notes grouped by month in an expandable list, with each month's days as its
 * children. Start-up finds the years that have notes, picks the latest one (or the current year
 * when there are none), and onYearChanged refreshes the title, the totals and the month and day
 * lists. The right button opens a popup of those years, and picking a different year reruns
 * onYearChanged. An EventBus registration made in onCreate and removed in onDestroy lets an
 * "UPDATE_NOTE" event redraw the selected year. Tapping a day opens Act_NoteDetails for that
 * single day.
 */
package com.garlerel.zjjk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garlerel.eventbus.EventBus;
import com.garlerel.eventbus.Subscriber;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.adapter.NoteAyearExpandableListAdapter;
import com.garlerel.zjjk.adapter.SimpleTextAdapter;
import com.garlerel.zjjk.bean.NoteAdayInfo;
import com.garlerel.zjjk.bean.NoteAmonthInfo;
import com.garlerel.zjjk.db.NoteTable;
import com.garlerel.zjjk.util.DateUtil;
import com.garlerel.zjjk.util.ToastUtil;
import com.garlerel.zjjk.view.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 年流水账界面
 * 
 */
public class Act_NoteYearDetails extends Act_Base {

    private Button leftBtn;
    private Button rightBtn;
    private TextView titleTV;
    
	private TextView detailsExpendAll; // 支出总金额
	private TextView detailBalanceAll; // 结余
	private TextView detailsIncomeAll; // 收入总金额

	/**
	 * 流水账列表
	 */
	private AnimatedExpandableListView noteELV;
	
	/** 
	 *	有效的月份资料集合(表示存在账单数据的月份)
	 */
	private List<NoteAmonthInfo> monthGroupList;
	
	/**
	 * 一个月份对应若干个每日资料
	 */
	private List<List<NoteAdayInfo>> monthChildList;
	
	private NoteAyearExpandableListAdapter noteAyearELVAdapter;
	
	/**
	 * 屏幕弹出的年份选择窗口
	 */
	private PopupWindow selectYearPopup;
	
	/**
	 * 数据库存储了账单的年份信息列表
	 */
	private String[] allYearArr;
	
	/**
	 * 指定查看某年的流水
	 */
	private int selectedYear;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.act_note_year_details);

        initView();
        
        initMonitor();
        
        initData();
        
        // Registering after initData means the lists and adapter that receiveYearChanged refreshes
        // already exist before any event can reach this screen.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        leftBtn = (Button) findViewById(R.id.left_btn);
        rightBtn = (Button) findViewById(R.id.right_btn);
        rightBtn.setBackgroundResource(R.drawable.sel_right_btn_more);
        titleTV = (TextView) findViewById(R.id.title_tv);
        
        detailsExpendAll = (TextView) findViewById(R.id.details_expend_all);
        detailBalanceAll = (TextView) findViewById(R.id.details_balance_all);
        detailsIncomeAll = (TextView) findViewById(R.id.details_income_all);
        
        View emptyView = findViewById(R.id.emptyView);
        noteELV = (AnimatedExpandableListView) findViewById(R.id.noteELV);
        noteELV.setEmptyView(emptyView);
        // A null group indicator removes the default arrow beside each month row.
        noteELV.setGroupIndicator(null); // 取消ListView左边自带的小箭头
    }

    private void initData() {
    	// 先获取到数据库年份
        initHaveNoteYears();
        
        initYearNoteELVData();
        
        // selectedYear was set by initHaveNoteYears just above, so the first screen shows the
        // newest year that has notes.
        onYearChanged(selectedYear);
    }
    
    private void onYearChanged(int selectedYear) {
    	setTitleTVContent(selectedYear);
    	updateBriefData(selectedYear);
        updateYearData(selectedYear);
    }

    private void initHaveNoteYears() {
    	// 获得数据库有账单的年份列表数组
        allYearArr = getHaveNoteYear();
        
        // A null array means no notes exist; the current year is shown instead, and the right
        // button then shows a toast rather than the popup. Otherwise the array is in ascending
        // order, so its last entry is the newest year.
        if (allYearArr == null) {
        	selectedYear = DateUtil.getCurYear();
        } else {
        	// 默认显示最近有记录的年份流水
        	selectedYear = Integer.parseInt(allYearArr[allYearArr.length - 1]);
        }
    }

    private void setTitleTVContent(int year) {
    	titleTV.setText(year + "年流水账");
    }
    
    /**
     * 更新简要信息展示
     */
    private void updateBriefData(int year){
    	// Both totals use the year's start and end from DateUtil, with money type 1 shown as
    	// income and 0 as expense.
    	long[] yearStartAndEnd = DateUtil.getYearStartAndEndLong(year);
    	float incomeAll = NoteTable.getMoneyByMoneyType(yearStartAndEnd[0], yearStartAndEnd[1], 1);
    	float expendAll = NoteTable.getMoneyByMoneyType(yearStartAndEnd[0], yearStartAndEnd[1], 0);
    	
        detailsIncomeAll.setText("￥" + incomeAll);
        detailsExpendAll.setText("￥" + expendAll);
        
        // The balance is the plain float difference, with no rounding step.
        float balance = incomeAll - expendAll;
        
        detailBalanceAll.setText("￥" + balance);
    }
    
	private void initYearNoteELVData() {
		// 初始化数据
		monthGroupList = new ArrayList<NoteAmonthInfo>();
		monthChildList = new ArrayList<List<NoteAdayInfo>>();
		
		// The adapter keeps these list instances; updateYearData clears and refills them in place
		// rather than replacing them.
		noteAyearELVAdapter = new NoteAyearExpandableListAdapter(Act_NoteYearDetails.this,
				monthGroupList, monthChildList, new NoteAdayItemClickListener());
		noteELV.setAdapter(noteAyearELVAdapter);
		
		// 分组展开/关闭改用动画处理
		noteELV.setOnGroupClickListener(new GroupItemClickListener());
	}
	
    private class NoteAdayItemClickListener implements NoteAyearExpandableListAdapter.OnNoteAdayItemClickListener {
		@Override
		public void onNoteAdayItemClick(NoteAdayInfo noteAdayInfo) {
			// Equal start and end times mark a single day; Act_NoteDetails queries that range and
			// titles the screen from time[0].
			long[] dayTimeArr = new long[] {noteAdayInfo.getTime(), noteAdayInfo.getTime()};
			intent2NoteDetail(dayTimeArr, Act_NoteDetails.TYPE_SOME_DAY);
		}

    }
    
	@Override
	protected void onDestroy() {
		// Unregistering here matches the registration in onCreate, so later "UPDATE_NOTE" posts no
		// longer reach this finished screen.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
    
	// 组群点击展开、关闭操作监听
	private class GroupItemClickListener implements ExpandableListView.OnGroupClickListener {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			
			// The list's own expand and collapse are replaced by the animated versions on
			// AnimatedExpandableListView.
			if (noteELV.isGroupExpanded(groupPosition)) {
				noteELV.collapseGroupWithAnimation(groupPosition);
			} else {
				noteELV.expandGroupWithAnimation(groupPosition);
			}
			
			// Returning true consumes the click, so the default toggle does not run on top of the
			// animated one.
			return true;
		}
	}
	
	private void initMonitor() {
		ClickListener clickListener = new ClickListener();
		leftBtn.setOnClickListener(clickListener);
		rightBtn.setOnClickListener(clickListener);
	}
	
	private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
            	finish();
                break;
            case R.id.right_btn:
            	// With no years there is nothing to choose, so the popup is never built while
            	// allYearArr is null.
            	if (allYearArr == null) {
                	ToastUtil.showToast("暂无历史账单记录", Toast.LENGTH_SHORT);
                	break;
                }
            	showYearSelectPopupWindow();
            	break;
            default:
                break;
            }
        }
	}
	
	private void showYearSelectPopupWindow(){
		
		// The popup is built once and reused; its year list comes from allYearArr, which is only
		// filled during onCreate.
		if (selectYearPopup == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.popup_window_select_year, null);
			selectYearPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,true);
			// A background drawable is set alongside setOutsideTouchable so that a touch outside
			// the popup can dismiss it.
			selectYearPopup.setBackgroundDrawable(new BitmapDrawable());
			selectYearPopup.setOutsideTouchable(true);
			selectYearPopup.setFocusable(true);
			
			ListView lv = (ListView) view.findViewById(R.id.simpleTextLV);
			// 初始化年份选项数据
			SimpleTextAdapter adapter = new SimpleTextAdapter(this, allYearArr);
			adapter.setTextColor(Color.WHITE);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position indexes allYearArr directly because the adapter was built from
					// the same array. A reload happens only when the year differs, and the popup
					// closes either way.
					int year = Integer.parseInt(allYearArr[position]);
					if (selectedYear != year) {
						selectedYear = year;
						onYearChanged(selectedYear);
					}
					
					selectYearPopup.dismiss();
				}
			});
		}
		
		// The check prevents showing the popup a second time; it drops down below the title.
		if (!selectYearPopup.isShowing()) {
			selectYearPopup.showAsDropDown(titleTV);
		}
	}
	
	/**
	 * 返回数据库有账单的所有年份信息数组
	 * @return
	 */
	private String[] getHaveNoteYear() {
		String[] allYear;
		
		// long[0]:最近一年， long[1]:最远一年
		long[] time = NoteTable.getMinAndMaxYearOfHavingNote();
		// time[0] holds the newest note time and time[1] the oldest; a 0 in either is read as "no
		// notes".
		if (time[0] == 0 || time[1] == 0) {
			allYear = null;
		} else {
			// parseInt needs PATTERN_5 to format the time as digits only, or it throws
			// NumberFormatException.
			int maxYear = Integer.parseInt(DateUtil.convertLongTime2Str(time[0], DateUtil.PATTERN_5));
			int minYear = Integer.parseInt(DateUtil.convertLongTime2Str(time[1], DateUtil.PATTERN_5));
			
			// The array covers every year between the two ends, including years with no notes: a
			// newest year Y and an oldest year Y-2 give three entries, Y-2, Y-1 and Y.
			int yearOffset = maxYear - minYear + 1;
			allYear = new String[yearOffset];
			
			for (int i = 0; i < yearOffset; i++) {
				// The int addition runs before the string concatenation, so minYear 5 and i 1
				// yield "6", not "51".
				allYear[i] = minYear + i + "";
			}
		}
		
		return allYear;
	}
	
	private void updateYearData(int year) {
		// 1、清空原list数据
		monthGroupList.clear();
		// Both lists are cleared together so that month i in monthGroupList stays paired with day
		// list i in monthChildList.
		monthChildList.clear();
		
		// 2、向月份资料集合添加数据
		monthGroupList.addAll(NoteTable.getEveryMonthCollect(year));
		
		// 3、初始化一个月资料对应的多个每天资料集合
		for (int i = 0; i < monthGroupList.size(); i++) {
			// Each month's day list is queried over that month's start and end within the selected
			// year.
			long[] timeArr = DateUtil.getMonthStartAndEndLong(year, monthGroupList.get(i).getMonth());
			monthChildList.add(NoteTable.getDayMoneyCountByTime(timeArr[0], timeArr[1]));
		}
		
		// 4、反馈数据被改变
		noteAyearELVAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 跳转到年度指定某天的流水详情界面
	 * @param time
	 * @param type  
	 * 			The value can be: 本周TYPE_CURRENT_WEEK, 本月TYPE_CURRENT_MONTH, 某天TYPE_SOME_DAY
	 */
	private void intent2NoteDetail(long[] time, int type) {
		// The "time" and "type" keys written here are the ones Act_NoteDetails.initData reads from
		// the extras.
		Intent intent = new Intent(Act_NoteYearDetails.this,Act_NoteDetails.class);

		// 携带数据（通过Bundle对象存储需要传递的数据）
		Bundle bundle = new Bundle();
		bundle.putLongArray("time", time);
		bundle.putInt("type", type);
		intent.putExtras(bundle);

		// 激活Activity
		startActivity(intent);
	}

	/**
	 * 当接收到记账数据发生修改的事件消息，当前已存在的界面需要重新刷新界面
	 * 
	 * @param event
	 */
	@Subscriber(tag = "UPDATE_NOTE")
	private void receiveYearChanged(boolean event) {
		
		// 刷新明细数据
		onYearChanged(selectedYear);
	}
	
}
