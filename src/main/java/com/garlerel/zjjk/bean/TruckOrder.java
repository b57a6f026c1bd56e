/*
 * Holds a work order with its jobs and keeps the jobs in step with it. onStatusChanged maps the
 * order status onto every job, the update methods copy one job's status into matching list
 * entries, and the finished checks read job and order state. Status codes are read through
 * TruckOrderStatus.fromValue, so an unlisted code becomes UNKNOWN. jobList must be non-null before
 * these methods run.
 */
package com.garlerel.zjjk.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**工单*/
public class TruckOrder implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public static class ColumnName {
		public static final String _id = "_id";
		public static final String finishTime = "finishTime";
		public static final String jsonData = "jsonData";
		public static final String mainJobId = "mainJobId";
	}
	
	/**type: 1.双程 2.多点 3.普通 4双拖*/
	public enum WorkType {
		UNKNOWN(-1, "未知"), TWOWAY(1, "双程"), POINTS(2, "多点"), NORMAL(3, "普通"), DOUBLE(4, "双拖");
		
		public int value;
		public String name;
		private WorkType(int value, String name) {
			this.value = value;this.name = name;
		}
		
		public int getValue() { return value; }
		/**
		 * Returns UNKNOWN for a code with no constant, such as 0 or 5.
		 */
		public static WorkType fromValue(int value) {
			for (WorkType type : WorkType.values()) if (type.getValue() == value) return type;
			return UNKNOWN;
		}
		public String getName() { return name; }
		
		
	}
	
	public int _id;
	public String mainJobId;
	public String mainJobCode;
	public long assignTime;
	public String enterpriseId;
	public String enterpriseName;
	public int status;
	public String returnReason;
	public long modifyDate;
	public long finishTime;
	public String mobile;
	public String plateNum;
	public int workType;
	public ArrayList<Job> jobList;
	
	public TruckOrder() {
	}

	public TruckOrder(String mainJobId, String mainJobCode, long assignTime,
			String enterpriseId, String enterpriseName, int status,
			String returnReason, long modifyDate, long finishTime, String mobile,
			String plateNum, int workType, ArrayList<Job> jobList) {
		super();
		this.mainJobId = mainJobId;
		this.mainJobCode = mainJobCode;
		this.assignTime = assignTime;
		this.enterpriseId = enterpriseId;
		this.enterpriseName = enterpriseName;
		this.status = status;
		this.returnReason = returnReason;
		this.modifyDate = modifyDate;
		this.finishTime = finishTime;
		this.mobile = mobile;
		this.plateNum = plateNum;
		this.workType = workType;
		this.jobList = jobList;
	}
	
	/**
	 * 工单状态改变
	 */
	public void onStatusChanged() {
		// Only DISPATCH_CAR, REJECT and ACCEPT_CONFIRM change the jobs; any other status, UNKNOWN
		// included, leaves them as they are.
		TruckOrderStatus orderStatus = TruckOrderStatus.fromValue(status);
		switch (orderStatus) {
		case DISPATCH_CAR: 
			updateJobsStatus(JobStatus.DISPATCH_CAR);
			break;
		case REJECT: 
			updateJobsStatus(JobStatus.REJECT);
			break;
		case ACCEPT_CONFIRM:
			updateJobsStatus(JobStatus.ACCEPT_CONFIRM);
		default: break;
		}
	}
	
	/**更新任务状态*/
	private void updateJobsStatus(JobStatus jobStatus) {
		// Overwrites every job, whatever its current status.
		for (Job job : jobList) {
			job.status = jobStatus.getValue();
		}
	}
	
	/**
	 * 获取进场则获取出场任务，获取出场则获取进场任务
	 */
	public Job getRelativeJob(Job job) {
		for (Job relativeJob : jobList) {
			// Returns the first match, or null when none matches; each list entry needs a non-null
			// jobId.
			if (relativeJob.jobId.equals(job.relationJobId)) return relativeJob;
		}
		return null;
	}
	
	public void updateJobStatus(Job job) {
		for (Job relativeJob : jobList) {
			// Updates every entry with that jobId, not only the first.
			if (job.jobId.equals(relativeJob.jobId)) {
				relativeJob.status = job.status;
			}
		}
	}
	
	public void updateRelativeJobStatus(Job job) {
		for (Job relativeJob : jobList) {
			// job.relationJobId must be non-null here.
			if (job.relationJobId.equals(relativeJob.jobId)) {
				relativeJob.status = job.status;
			}
		}
	}
	
	/**
	 * 全部任务是否已完成
	 */
	public boolean isAllJobsFinished() {
		// An empty list yields true.
		for (int i = 0; i < jobList.size(); i++) {
			Job job = jobList.get(i);
			if (!job.hasFinished()) return false;
		}
		return true;
	}
	
	/**
	 * 当任务都进行到此车当前任务，则可以完结任务
	 */
	public boolean isCurJobInTurn(Job curJob) {
		for (int i = 0; i < jobList.size(); i++) {
			Job job = jobList.get(i);
			// Only jobs with a lower jobSequence matter. For sequences 1, 2 and 3 with curJob at
			// 3, jobs 1 and 2 must be finished, and curJob itself is not checked.
			if (job.jobSequence < curJob.jobSequence) {
				if (!job.hasFinished()) 
					return false;
			}
		}
		return true;
	}
	
	public boolean hasFinished() {
		TruckOrderStatus orderStatus = TruckOrderStatus.fromValue(status);
		// UNKNOWN counts as finished, so a code such as 0 returns true. ASSIGNED, ACCEPT_CONFIRM,
		// DISPATCH_CAR and REJECT return false.
		return orderStatus == TruckOrderStatus.UNKNOWN || 
				orderStatus == TruckOrderStatus.CANCEL ||
				orderStatus == TruckOrderStatus.USELESS ||
				orderStatus == TruckOrderStatus.SUSPENDED ||
				orderStatus == TruckOrderStatus.FINISHED 
				;
	}
	
	
	
}
