/*
 * Serializable record for one task in a dispatch order. It carries customer contacts, goods data,
 * the pickup, midway and destination places with their times, time-type codes and coordinates,
 * plus container, trailer and status data. Status is an int code that hasFinished maps through
 * JobStatus to decide whether the task has reached an end state. TimeType and IsDoubleTask name
 * the int codes used by the time-type and pairing fields.
 */
package com.garlerel.zjjk.bean;

import java.io.Serializable;

/**
 * @Description 派车单一条任务记录
 * 
 */
public class Job implements Serializable {
	/**
	 * The fixed value keeps serialized Job objects readable after compatible changes such as added
	 * fields.
	 */
	private final static long serialVersionUID = -7486965888953113855L;
	public String jobId; // 任务单ID
	public int jobType; // 作业类型 1-装货 2-送货 3-加挂 4-接送人 5-提空箱 6-理货
	public String contactMan; // 客户联系人
	public String contactPhone; // 客户联系电话
	public String goodsName; // 货物描述
	public String goodsType; // 货物类型
	public double goodsWeight; // 货物重量
	public int goodsCount; // 货物数量
	public String goodsUnit; // 货物单位
	public int trailerAllowed; // 是否可以带拖车， 0为不可以
	public String containerPlace; // 装货地点/加挂地点/接送人地点/提空箱地点
	public long containerTime; // 装货时间/加挂时间/接送人时间/提空箱时间
	public int containerTimeType; // 装货时间类型/加挂时间类型/接送人时间类型/提空箱时间类型
	public String deliveryPlace; // 中途作业地点
	public long deliveryTime; // 中途作业时间
	public int deliveryTimeType; // 中途作业类型
	public int isDouble; // 是否双拼，默认为否
	public String relationJobId;	// 双拼情况下关联的任务ID
	public String destinationPlace; // 目的地地点
	public long destinationTime; // 目的地时间
	public int destinationTimeType; // 目的地时间类型
	public long finishDate; // 作业时间
	public String memo; // 备注
	public int status; // 任务状态，见JobStatus
	public String returnReason; // 取消理由/拒绝理由
	public String containerSize; // 集装箱大小
	public String containerType; // 集装箱类型
	public String billNo; // 提单号
	public String jobCode; // 任务Code号
	public long dispatchTime; // 派车时间
	public String trailerId; // 拖车ID
	public String trailerNumber; // 拖车编号
	public double containerLatitude; // 装货地点纬度
	public double containerLongitude;// 装货地点经度
	public double deliveryLatitude; // 中途作业地点纬度
	public double deliveryLongitude;// 中途作业地点经度
	public double destinationLatitude; // 目的地点纬度
	public double destinationLongitude; // 目的地点经度
	public int isTallying; // 是否理货，1是，0否
	public int jobSequence; // 分单序号
	public String containerNo; // 集装箱号
	public String sealNo; // 封条号
	
	public Job() {
	}

	/**
	 * Sets every field except isTallying, which stays 0. The parameter order differs from the
	 * field order: finishDate follows returnReason, and trailerAllowed follows trailerNumber.
	 * Several neighbouring doubles and longs share a type, so swapped arguments still compile
	 * without any error.
	 */
	public Job(String jobId, int jobType, String contactMan, String contactPhone, String goodsName, String goodsType,
			double goodsWeight, int goodsCount, String goodsUnit, String containerPlace, long containerTime,
			int containerTimeType, String deliveryPlace, long deliveryTime, int deliveryTimeType,
			String destinationPlace, long destinationTime, int destinationTimeType, String memo, int status,
			String returnReason, long finishDate, String containerSize, String containerType, String billNo,
			String jobCode, int isDouble, String relationJobId, long dispatchTime, String trailerId, String trailerNumber,
			int trailerAllowed, double containerLatitude, double containerLongitude, double deliveryLatitude,
			double deliveryLongitude, double destinationLatitude, double destinationLongitude, int jobSequence, String containerNo, String sealNo) {
		super();
		this.jobId = jobId;
		this.jobType = jobType;
		this.contactMan = contactMan;
		this.contactPhone = contactPhone;
		this.goodsName = goodsName;
		this.goodsType = goodsType;
		this.goodsWeight = goodsWeight;
		this.goodsCount = goodsCount;
		this.goodsUnit = goodsUnit;
		this.containerPlace = containerPlace;
		this.containerTime = containerTime;
		this.containerTimeType = containerTimeType;
		this.deliveryPlace = deliveryPlace;
		this.deliveryTime = deliveryTime;
		this.deliveryTimeType = deliveryTimeType;
		this.destinationPlace = destinationPlace;
		this.destinationTime = destinationTime;
		this.destinationTimeType = destinationTimeType;
		this.memo = memo;
		this.status = status;
		this.returnReason = returnReason;
		this.finishDate = finishDate;
		this.containerSize = containerSize;
		this.containerType = containerType;
		this.billNo = billNo;
		this.jobCode = jobCode;
		this.isDouble = isDouble;
		this.relationJobId = relationJobId;
		this.dispatchTime = dispatchTime;
		this.trailerId = trailerId;
		this.trailerNumber = trailerNumber;
		this.trailerAllowed = trailerAllowed;
		this.containerLatitude = containerLatitude;
		this.containerLongitude = containerLongitude;
		this.deliveryLatitude = deliveryLatitude;
		this.deliveryLongitude = deliveryLongitude;
		this.destinationLatitude = destinationLatitude;
		this.destinationLongitude = destinationLongitude;
		this.jobSequence = jobSequence;
		this.containerNo = containerNo;
		this.sealNo = sealNo;
	}
	
	/**
	 * 此任务是否已结束
	 */
	public boolean hasFinished() {
		// Unknown codes map to JobStatus.UNKNOWN and so count as not finished. For example, status
		// 7 gives SUSPENDED and returns true, status 24 gives REJECT and returns true, and status
		// 4 gives ARRIVED and returns false.
		JobStatus status = JobStatus.fromValue(this.status);
		if (status == JobStatus.FINISHED ||
				status == JobStatus.SUSPENDED ||
				status == JobStatus.CANCEL ||
				status == JobStatus.THROW_TRAILER ||
				status == JobStatus.DELIVERY_PERSON ||
				status == JobStatus.REJECT) {
			// 已完成 或者 已中止 或者 已取消 或者 已甩挂 或者 已送达 或者 未接单
			return true;
		}
		
		// Any other status, including ASSIGNED, DISPATCH_CAR, LOADED and TALLING, means the task
		// is still open.
		return false;
	}

	/**
	 * Named int codes for time types: 1 means before the given time, and 2 means at it.
	 */
	public static class TimeType {
		/**
		 * 时间类型：之前
		 */
		public static final int BEFORE = 1;
		/**
		 * 时间类型：当时
		 */
		public static final int ON_TIME = 2;
	}
	
	/**
	 * Only the yes value is named; isDouble set to 1 marks a paired task, and relationJobId then
	 * names the linked task.
	 */
	public static class IsDoubleTask {
		
		/**
		 * 双拼标记 1-是
		 */
		public static final int YES = 1;
	}
}
