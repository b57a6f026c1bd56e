/*
 * Plain vehicle record with public fields. Its nested classes supply string keys that match the
 * field names and named int codes for the status field.
 */
package com.garlerel.zjjk.bean;

/**
 * @Description 车辆的实体类
 * 
 */
public class Car {

    /**
     * 车ID
     */
    public String truckId;
    
    /**
     * 车牌号
     */
    public String plateNum;

    /**
     * 车辆状态
     */
    public int status;
    
    /**
     * 当前司机姓名
     */
    public String curDriverName; 

    /**
     * 当前司机ID
     */
    public String curDriverId;
    
    /**
     * 逻辑删除标志
     */
    public int deleteFlag;
    
    /**
     * 过渡程序相关的ID
     */
    public String transitionId;
    
    /**
     * 公里数
     */
    public double meetMileage;

    public Car() {
    }

    /**
     * Sets every field; status takes codes such as those in CarStatus, and deleteFlag marks
     * logical deletion rather than removal.
     */
    public Car(String truckId, String plateNum, int status, String curDriverName, String curDriverId, int deleteFlag,
    		String transitionId,  double meetMileage) {
        super();
        this.truckId = truckId;
        this.plateNum = plateNum;
        this.status = status;
        this.curDriverName = curDriverName;
        this.curDriverId = curDriverId;
        this.deleteFlag = deleteFlag;
        this.transitionId = transitionId;
        this.meetMileage = meetMileage;
    }

    @Override
    public String toString() {
        // Prints all eight fields, so it needs extending whenever a field is added.
        return "Car [truckId=" + truckId + ", plateNum=" + plateNum + ", status=" + status + ", curDriverName="
                + curDriverName + ", curDriverId=" + curDriverId + ", deleteFlag=" + deleteFlag + ", transitionId="
                + transitionId + ", meetMileage=" + meetMileage + "]";
    }

    /**
     * Each constant equals its field's name, so renaming a field without changing its key here
     * puts the two out of step.
     */
    public static class ColumnName {
        public static final String truckId = "truckId";
        public static final String plateNum = "plateNum";
        public static final String status = "status";
        public static final String curDriverName = "curDriverName";
        public static final String curDriverId = "curDriverId";
        public static final String deleteFlag = "deleteFlag";
        public static final String transitionId = "transitionId";
        public static final String meetMileage = "meetMileage";
    }
    
    /**
     * 车辆状态
     */
    public static class CarStatus {
        
        /**
         * 行驶中
         */
        public static final int RUNNING = 3;
        
        /**
         * 停运
         */
        public static final int UNUSED = 4;
    }
}
