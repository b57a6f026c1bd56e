/*
 * Plain record for one home-screen news entry: its title text, a link and an int type code.
 */
package com.garlerel.zjjk.bean;

public class HomeNewsBean {  
	
	public String pressTitle; //简介
	public String pressUrl; //链接
	public int type; //类型
	
	public HomeNewsBean(String pressTitle, String pressUrl,int type) {

		this.pressTitle = pressTitle;
		this.pressUrl = pressUrl;
		this.type = type;
	}

	public HomeNewsBean() {
		
	}
}
