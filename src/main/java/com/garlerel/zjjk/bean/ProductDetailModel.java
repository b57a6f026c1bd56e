/*
 * Plain record for one product's details: id, name, an int state code, expected annual return as
 * text, term and price as doubles, and a rate string.
 */
package com.garlerel.zjjk.bean;

public class ProductDetailModel {

	public String id;	//理财产品ID
	public String name;		//理财产品名称
	public int realizable;	    //理财产品状态
	public String expectedAnnual;
	public double time;          //理财产品期限	
	public double price;

	public String rate;			//理财产品属性
	
	public ProductDetailModel() {
		
	}

	/**
	 * Copies each argument in order; expectedAnnual and rate stay strings, while time and price
	 * are doubles.
	 */
	public ProductDetailModel(String id, String name, int realizable,String expectedAnnual,
			 double time, double price, String rate) {
		this.id = id;
		this.name = name;
		this.realizable = realizable;
		this.expectedAnnual = expectedAnnual;
		this.time = time;
		this.price = price;
		this.rate = rate;
	}
}
