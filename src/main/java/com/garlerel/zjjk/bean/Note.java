/*
 * One bookkeeping entry, serializable so it can be passed whole in an Intent or Bundle. Fields are
 * public and also have getters and setters. money is stored as a double but read and written
 * through float accessors.
 */
package com.garlerel.zjjk.bean;

import java.io.Serializable;

/**
 * 记账本的一笔记录
 */
public class Note implements Serializable {
	private static final long serialVersionUID = 1L;

	public String _id;
	/** 记账日期(当天零点) */
	public long time;
	/** 明细类别 */
	public String moneyDetialType;
	public double money;
	/** 0 支出, 1 收入 */
	public int moneyType;
	/** 备注 */
	public String details;

	public Note() {
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getMoneyDetialType() {
		return moneyDetialType;
	}

	public void setMoneyDetialType(String moneyDetialType) {
		this.moneyDetialType = moneyDetialType;
	}

	public float getMoney() {
		// Narrowing to float can lose precision for large amounts, for example 12345678.9 reads
		// back as 12345679.
		return (float) money;
	}

	public void setMoney(float money) {
		this.money = money;
	}

	public int getMoneyType() {
		return moneyType;
	}

	public void setMoneyType(int moneyType) {
		this.moneyType = moneyType;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}
}
