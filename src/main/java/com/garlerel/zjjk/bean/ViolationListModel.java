/*
 * Holds one row of a traffic-violation query result. Every field, penalty points and fine
 * included, is a String, and toString prints all six.
 */
package com.garlerel.zjjk.bean;

import java.io.Serializable;

/**
 * 违章查询列表项数据模型
 *
 */
public class ViolationListModel implements Serializable {
	public String address;
	public String date;
	public String type;
	public String code;
	public String points_amount; //扣分
	public String fine_amount; //罚款
	@Override
	public String toString() {
		return "ViolationListModel [address=" + address + ", date=" + date
				+ ", type=" + type + ", code=" + code + ", points_amount="
				+ points_amount + ", fine_amount=" + fine_amount + "]";
	}
	
	
}
