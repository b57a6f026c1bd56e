/*
 * Plain data holder for one advert slot, with all four strings set through the constructor.
 */
package com.garlerel.zjjk.bean;

/**
 * 广告位
 */
public class AdvertwareModel {
	public String id;
	public String title;
	public String content;
	public String imgUrl;

	public AdvertwareModel(String id, String title, String content, String imgUrl) {
		this.id = id;
		this.title = title;
		this.content = content;
		this.imgUrl = imgUrl;
	}
}
