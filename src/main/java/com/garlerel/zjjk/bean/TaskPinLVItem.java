/*
 * A TruckOrder that doubles as a list row: itemType is ITEM or TITLE, titleContent holds a
 * heading's text and jobPosition an index. The copying constructor and convertToTruckOrder carry
 * the 13 order fields across and back.
 */
package com.garlerel.zjjk.bean;

/**任务页列表Item*/
public class TaskPinLVItem extends TruckOrder {
	private static final long serialVersionUID = -3518030962453169827L;
	
	public static final int ITEM = 0;
	public static final int TITLE = 1;
	public int itemType;
	public String titleContent;
	public int jobPosition;

	public TaskPinLVItem() {}
	
	public TaskPinLVItem(int itemType, String titleContent, int jobPosition, 
			TruckOrder truckOrder) {
		// _id is not copied and stays 0, and jobList is the source order's own list, not a copy.
		super(truckOrder.mainJobId, truckOrder.mainJobCode, truckOrder.assignTime,
				truckOrder.enterpriseId, truckOrder.enterpriseName, truckOrder.status,
				truckOrder.returnReason, truckOrder.modifyDate, truckOrder.finishTime, truckOrder.mobile,
				truckOrder.plateNum, truckOrder.workType, truckOrder.jobList);
		
		this.itemType = itemType;
		this.titleContent = titleContent;
		this.jobPosition = jobPosition;
	}
	
	public TruckOrder convertToTruckOrder() {
		// The result drops itemType, titleContent and jobPosition, and its _id is 0.
		return new TruckOrder(super.mainJobId, super.mainJobCode, super.assignTime,
				super.enterpriseId, super.enterpriseName, super.status,
				super.returnReason, super.modifyDate, super.finishTime, super.mobile,
				super.plateNum, super.workType, super.jobList);
	}
	

}
