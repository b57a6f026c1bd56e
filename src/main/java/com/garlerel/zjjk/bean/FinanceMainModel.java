/*
 * Plain record for one wealth-management product: id, title, an int newness flag, yield and tip
 * kept as text, and a detail description.
 */
package com.garlerel.zjjk.bean;

public class FinanceMainModel {

	/**
	 * 理财产品Id
	 */
	public String id;	
	/**
	 * 理财产品标题
	 */
	public String title;	
	/**
	 * 是否最新
	 */
	public int isNew;
	/**
	 * 年收益率
	 */
	public String yield;
	
	/**
	 * tip提示
	 */
	public String tip;
	/**
	 * 理财产品详情描述
	 */
	public String content;
	
	public FinanceMainModel() {
		
	}
	
	/**
	 * Copies each argument into its field; yield stays a string, so no number parsing happens
	 * here.
	 */
	public FinanceMainModel(String id, String title, int isNew, String yield,
			String tip, String content) {
		this.id = id;
		this.title = title;
		this.isNew = isNew;
		this.yield = yield;
		this.tip = tip;
		this.content = content;
	}
	
}
