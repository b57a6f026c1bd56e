/*
 * Record for one product-type option, with an id, display text and a selection flag.
 */
package com.garlerel.zjjk.bean;

/**
 * 理财类型对象
 *
 */
public class ProductTypeModel {

	/**
	 * 理财类型Id
	 */
	public String id;
	/**
	 * 理财类型信息
	 */
	public String content;
	
	/**
	 * 选中（TRUE）/非选中（False）
	 */
	public boolean choose;
	
	/**
	 * Neither constructor sets choose, so every new instance starts unselected.
	 */
	public ProductTypeModel(String id, String content) {
		super();
		this.id = id;
		this.content = content;
	}
	
	public ProductTypeModel() {
		super();
	}
	
}
