/*
 * Holds one month's income, expense and balance as floats. balance is set on its own and is not
 * derived from income and expend here.
 */
package com.garlerel.zjjk.bean;

/**
 * 一个月的收支汇总
 */
public class NoteAmonthInfo {
	private float income;
	private float expend;
	private float balance;
	/** 月份 1..12 */
	private int month;

	public NoteAmonthInfo() {
	}

	public float getIncome() {
		return income;
	}

	public void setIncome(float income) {
		this.income = income;
	}

	public float getExpend() {
		return expend;
	}

	public void setExpend(float expend) {
		this.expend = expend;
	}

	public float getBalance() {
		return balance;
	}

	public void setBalance(float balance) {
		this.balance = balance;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}
}
