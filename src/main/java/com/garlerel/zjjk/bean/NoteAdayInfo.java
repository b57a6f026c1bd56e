/*
 * One day's totals, with income, expense and balance as floats, a date label, a weekday label and
 * a timestamp. Each value is reachable both as a public field and through a getter and setter.
 */
package com.garlerel.zjjk.bean;

public class NoteAdayInfo {

	public float incomeAll;
	public float expendAll;
	public float balanceAll;
	public String dateNum;
	public String weekDay;
	public long time;

	
	public NoteAdayInfo() {
		super();
	}

	/**
	 * The time argument comes fourth but is stored last. balanceAll is taken as given and is never
	 * computed from incomeAll and expendAll here.
	 */
	public NoteAdayInfo(float incomeAll, float expendAll, float balanceAll,
			long time, String dateNum, String weekDay) {
		super();
		this.incomeAll = incomeAll;
		this.expendAll = expendAll;
		this.balanceAll = balanceAll;
		this.dateNum = dateNum;
		this.weekDay = weekDay;
		this.time = time;
	}
	/**
	 * The accessors only read or write the public fields, so direct field access and these methods
	 * always see the same values.
	 */
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public float getIncomeAll() {
		return incomeAll;
	}
	public void setIncomeAll(float incomeAll) {
		this.incomeAll = incomeAll;
	}
	public float getExpendAll() {
		return expendAll;
	}
	public void setExpendAll(float expendAll) {
		this.expendAll = expendAll;
	}
	public float getBalanceAll() {
		return balanceAll;
	}
	public void setBalanceAll(float balanceAll) {
		this.balanceAll = balanceAll;
	}
	public String getDateNum() {
		return dateNum;
	}
	public void setDateNum(String dateNum) {
		this.dateNum = dateNum;
	}
	public String getWeekDay() {
		return weekDay;
	}
	public void setWeekDay(String weekDay) {
		this.weekDay = weekDay;
	}

	@Override
	public String toString() {
		return "NoteAdayInfo [incomeAll=" + incomeAll + ", expendAll="
				+ expendAll + ", balanceAll=" + balanceAll + ", dateNum="
				+ dateNum + ", weekDay=" + weekDay + ", time=" + time + "]";
	}


	
}
