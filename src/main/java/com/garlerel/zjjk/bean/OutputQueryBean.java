/*
 * Plain record for one output query row: a date, a car number, a line, and the output, paid and
 * pending amounts as doubles.
 */
package com.garlerel.zjjk.bean;

public class OutputQueryBean {
	public String date;
	public String car_num;
	public String line;
	public double output;
	public double payment;
	public double pending_payment;
	
	public OutputQueryBean(String date, String car_num, String line,
			double output, double payment, double pending_payment) {
		this.date = date;
		this.car_num = car_num;
		this.line = line;
		this.output = output;
		this.payment = payment;
		this.pending_payment = pending_payment;
	}
	
	public OutputQueryBean() {
		
	}
}
