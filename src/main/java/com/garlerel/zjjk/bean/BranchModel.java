package com.garlerel.zjjk.bean;

import java.io.Serializable;

/**
 * Serializable, so every field type must stay serializable. isUrgent is 1 for yes, 0 for no.
 */
public class BranchModel implements Serializable {

	public String id; // 任务分支ID
	public String jobId;
	public double latitude; // 纬度
	public double longitude; // 经度
	public String address; // 地址
	public String contactMan; // 联系人
	public String contactPhone; // 联系电话
	public String billNo; // 提单编号
	public String containerNo; // 集装箱号
	public String tailerno; // 拖挂单号
	public int isUrgent; // 是否加急 0 否 ，1 是
	public long completeTime; // 分支完成时间

}
