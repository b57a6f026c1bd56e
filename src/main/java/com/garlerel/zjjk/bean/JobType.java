/*
 * Maps the int job-type codes 1 to 6 to a display name and a background color resource, with
 * UNKNOWN as the fallback.
 */
package com.garlerel.zjjk.bean;

import com.garlerel.zjjk.R;

/**
 * @Description 任务类型
 * 
 * 	1-装货 2-送货 3-加挂 4-接送人 5-提空箱 6-理货
 */
public enum JobType {
	
	/**
	 * 未知类型
	 */
	UNKNOWN(-1, "未知", R.color.red_e30d0a),
	
	/**
	 * 装货
	 */
	PICK_GOODS(1, "装货", R.color.zhuanghuo_bg), 
	
	/**
	 * 送货
	 */
	SEND_GOODS(2, "送货", R.color.songhuo_bg), 
	
	/**
	 * 加挂
	 */
	ADD_TRAILER(3, "加挂", R.color.jiagua_bg), 
	
	/**
	 * 接送人
	 */
	PICK_PERSON(4, "接送人", R.color.jiesongren_bg), 
	
	/**
	 * 提空箱
	 */
	PICK_EMPTY_CONTAINER(5, "提空箱", R.color.tikongxiang_bg), 
	
	/**
	 * 理货
	 */
	TALLYING(6, "理货", R.color.tikongxiang_bg); 

	public int value;
	public String name;
	/**
	 * Holds an R.color resource id, not a resolved color, so it must go through Resources before
	 * drawing.
	 */
	public int bgColor;
	
	JobType(int value, String name, int bgColor) {
		this.value = value;
		this.name = name;
		this.bgColor = bgColor;
	}
	
	/**
	 * A linear scan returns the first constant with that code, so callers never get null; for
	 * example, 6 gives TALLYING and 0 gives UNKNOWN.
	 */
	public static JobType fromValue(int value) {
		for (JobType type : JobType.values()) {
			if (type.value == value) {
				return type;
			}
		}
		
		return UNKNOWN;
	}
}
