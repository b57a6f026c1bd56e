package com.garlerel.zjjk.bean;

/**
 * @Description 派车单状态(任务状态)
 *
 */
public enum JobStatus {

	UNKNOWN(-100, "未知状态"),
	
	USELESS(-2, "已作废"),

	CANCEL(-1, "已取消"), 	// 取消
	ASSIGNED(1, "已指派"), 		// 已指派
	DISPATCH_CAR(2, "已发车"), 		// 已发车
	SUBMIT_CONTAINER_NO(3, "已报箱"), 	// 报箱
	ARRIVED(4,"已到达"),
	SIGNED(5, "已签收"), 		
	FINISHED(6, "已完成"), 	// 完成
	SUSPENDED(7, "已中止"), 	// 中止
	ADD_TRAILER(8, "已加挂"), 	//已加挂
	THROW_TRAILER(9, "已甩挂"), 	//已甩挂
	PICK_PERSON(20, "已接人"),   		//已接人
	DELIVERY_PERSON(21, "已送达"),  		//已送达
	ACCEPT_CONFIRM(22, "已接单"), 	// 已接单
	LOADED(23, "已装货"),
	REJECT(24, "未接单"),
	TALLING(25, "已理货");
	
	/**
	 * Codes must stay unique, since fromValue returns the first match.
	 */
	private int value;
	private String statusName;
	
	JobStatus(int value, String statusName) {
		this.value = value;
		this.statusName = statusName;
	}

	public int getValue() {
		return value;
	}
	
	public String getStatusName() {
		return statusName;
	}
	
	/**
	 * A linear scan over values(). Any code not in the table, including 0, gives UNKNOWN (-100),
	 * never null.
	 */
	public static JobStatus fromValue(int value) {
		for (JobStatus item : JobStatus.values()) {
			if (item.getValue() == value) {
				return item;
			}
		}
		
		return UNKNOWN;
	}
}
