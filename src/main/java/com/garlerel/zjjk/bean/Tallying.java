/*
 * Holds one tally record for a job: before and after photos, container and seal numbers, the tally
 * place and coordinates, per-item TallyingDetail rows and extra photo paths. The no-arg and jobId
 * constructors start both lists empty, while the full constructor stores the lists it is given as
 * they are. toString prints every field, including each detail through its own toString.
 */
package com.garlerel.zjjk.bean;

import java.util.ArrayList;
import java.util.List;

/**理货*/
public class Tallying {
	
	/**
	 * Column-name strings for storing a Tallying; jobId links the record to its job.
	 */
	public static class ColumnName {
		public static final String _id = "_id";
		public static final String jsonData = "jsonData";
		public static final String jobId = "jobId";
	}
	
	/**
	 * No constructor sets this, so it stays 0 until assigned.
	 */
	public long id;
	public String jobId; // 关联的jobId
	public String beforeTallyPic; // 理货前附图
	public String afterTallyPic; // 理货后附图
	public String containerNo; // 集装箱号
	public String sealNo1; // 封条号码1
	public String sealNo2; // 封条号码2
	public String tallyAddress; // 理货地点
	public double tallyLatitude, tallyLongitude;
	public List<TallyingDetail> tallyingDetails; // 理货明细列表
	public List<String> extraPicPaths; // 附图
	
	public Tallying() {
		tallyingDetails = new ArrayList<TallyingDetail>();
		extraPicPaths = new ArrayList<String>();
	}

	public Tallying(String jobId) {
		// Runs the no-arg constructor first so both lists exist before jobId is set.
		this();
		this.jobId = jobId;
	}

	public Tallying(String jobId, String beforeTallyPic, String afterTallyPic, String containerNo, 
			String sealNo1, String sealNo2, 
			String tallyAddress, double tallyLatitude, double tallyLongitude,
			List<TallyingDetail> tallyingDetails, List<String> extraPicPaths) {
		// Calls Object's constructor rather than this(), so null lists passed in stay null.
		super();
		this.jobId = jobId;
		this.beforeTallyPic = beforeTallyPic;
		this.afterTallyPic = afterTallyPic;
		this.containerNo = containerNo;
		this.sealNo1 = sealNo1;
		this.sealNo2 = sealNo2;
		this.tallyAddress = tallyAddress;
		this.tallyLatitude = tallyLatitude;
		this.tallyLongitude = tallyLongitude;
		this.tallyingDetails = tallyingDetails;
		this.extraPicPaths = extraPicPaths;
	}

	@Override
	public String toString() {
		return "Tallying [id=" + id + ", jobId=" + jobId + ", beforeTallyPic=" + beforeTallyPic + ", afterTallyPic="
				+ afterTallyPic + ", containerNo=" + containerNo + ", sealNo1=" + sealNo1 + ", sealNo2=" + sealNo2
				+ ", tallyAddress=" + tallyAddress + ", tallyLatitude=" + tallyLatitude + ", tallyLongitude="
				+ tallyLongitude + ", tallyingDetails=" + tallyingDetails + ", extraPicPaths=" + extraPicPaths + "]";
	}

	

}
