/*
 * Holds one line of a tally: tray number, cargo name, piece count, weight, volume and photo paths.
 * It is Serializable, so its cargoPics list is serialized along with it.
 */
package com.garlerel.zjjk.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**理货从表*/
public class TallyingDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String associateFlag;
	public String trayNo; // 托盘号
	public String cargoName; // 货物品名
	public int cargoNumbers; // 货物件数
	public double cargoWeight; // 理货重量
	public double cargoVolums; // 理货体积
	public ArrayList<String> cargoPics; // 理货附件
	
	public TallyingDetail() {
		// Starts with an empty photo list so callers can add to it without a null check.
		cargoPics = new ArrayList<String>();
	}
	
	public TallyingDetail(String associateFlag, String trayNo, String cargoName,
			int cargoNumbers, double cargoWeight, double cargoVolums, ArrayList<String> cargoPics) {
		super();
		this.associateFlag = associateFlag;
		this.trayNo = trayNo;
		this.cargoName = cargoName;
		this.cargoNumbers = cargoNumbers;
		this.cargoWeight = cargoWeight;
		this.cargoVolums = cargoVolums;
		// Keeps the caller's list as is, so a null argument leaves cargoPics null.
		this.cargoPics = cargoPics;
	}
	
	@Override
	public String toString() {
		return "TallyingDetail [associateFlag=" + associateFlag
				+ ", trayNo=" + trayNo + ", cargoName=" + cargoName
				+ ", cargoNumbers=" + cargoNumbers + ", cargoWeight="
				+ cargoWeight + ", cargoVolums=" + cargoVolums + ", cargoPics="
				+ cargoPics + "]";
	}
	
}
