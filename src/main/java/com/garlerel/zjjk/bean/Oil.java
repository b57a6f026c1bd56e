/*
 * Record for one refuelling: the truck, time, station, mileage, fuel grade, litres, amount paid,
 * driver and a logical delete flag, with a local database key in _id.
 */
package com.garlerel.zjjk.bean;

/**
 * @Description 加油记录
 * 
 */
public class Oil {
	
	/**
     * 数据库主键ID
     */
    public int _id;
    
    /**
     * 车辆ID
     */
    public String truckId;

    /**
     * 加油时间
     */
    public long addDate;
    /**
     * 加油站
     */
    public String gasStation;
    
    /**
     * 里程数
     */
    public double distance;
    
    /**
     * 汽油型号
     */
    public String gasType;
    
    /**
     * 加油升数
     */
    public double gasLitre;
    
    /**
     * 加油金额
     */
    public double price;

    /**
     * 司机ID
     */
    public String driverId;
    
    /**
     * 司机名
     */
    public String driverName;
    
    
    /**
     * 逻辑删除标志
     */
    public int deleteFlag;
    


    public Oil() {
    }


	/**
	 * Sets every field, including _id; the no-argument constructor instead leaves numbers at 0 and
	 * strings null.
	 */
	public Oil(int _id, String truckId, long addDate, String gasStation,
			double distance, String gasType, double gasLitre, double price,
			String driverId, String driverName, int deleteFlag) {
		super();
		this._id = _id;
		this.truckId = truckId;
		this.addDate = addDate;
		this.gasStation = gasStation;
		this.distance = distance;
		this.gasType = gasType;
		this.gasLitre = gasLitre;
		this.price = price;
		this.driverId = driverId;
		this.driverName = driverName;
		this.deleteFlag = deleteFlag;
	}

	
	@Override
	public String toString() {
		// Lists every field, including the key and the delete flag.
		return "Oil [_id=" + _id + ", truckId=" + truckId + ", addDate="
				+ addDate + ", gasStation=" + gasStation + ", distance="
				+ distance + ", gasType=" + gasType + ", gasLitre=" + gasLitre
				+ ", price=" + price + ", driverId=" + driverId
				+ ", driverName=" + driverName + ", deleteFlag=" + deleteFlag
				+ "]";
	}


	/**
	 * Names only the _id and jsonData keys rather than one key per field.
	 */
	public static class  ColumnName {
		public static final String _id = "_id";
		public static final String jsonData = "jsonData";
	}
}
