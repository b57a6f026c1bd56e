package com.garlerel.zjjk.bean;

/**工单状态*/
public enum TruckOrderStatus {
	/**
	 * The codes are not contiguous. fromValue returns UNKNOWN for any code not listed, for example
	 * 0 or 4, and never returns null.
	 */
	UNKNOWN(-100, "未知状态"),
	USELESS(-2, "已作废"),
	CANCEL(-1, "已取消"),
	ASSIGNED(1, "已指派"),
	ACCEPT_CONFIRM(2,  "已接单"),
	DISPATCH_CAR(3,  "已发车"),
	FINISHED(10,  "已完成"),
	SUSPENDED(11, "已中止"),
	REJECT(12, "未接单");
	
	private int value;
	private String statusName;
	private TruckOrderStatus(int value, String desc) {
		this.value = value;this.statusName = desc;
	}
	
	public int getValue() { return value; }
	public String getStatusName() { return statusName; }
	public static TruckOrderStatus fromValue(int value) {
		for (TruckOrderStatus status : TruckOrderStatus.values()) 
				if (status.getValue() == value) return status;
		return UNKNOWN;
	}
	
	
}
