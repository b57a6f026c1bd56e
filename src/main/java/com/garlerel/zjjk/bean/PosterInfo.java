/*
 * Plain record for one poster: an int type code, the image address and the link address, with
 * string keys in ColumnName.
 */
package com.garlerel.zjjk.bean;

/**
 * @Description 海报信息
 * 
 */
public class PosterInfo {
	
    /**
     * 海报种类
     */
	public int type;
	
    /**
     * 图片服务器地址
     */
	public String picUrl;

	/**
	 * 链接服务器地址
	 */
    public String linkUrl;
    

    public PosterInfo() {
    }


    public PosterInfo(int type, String picUrl, String linkUrl) {
		super();
		this.type = type;
		this.picUrl = picUrl;
		this.linkUrl = linkUrl;
	}
    

    @Override
	public String toString() {
		return "PosterInfo [type=" + type + ", picUrl=" + picUrl + ", linkUrl=" + linkUrl + "]";
	}


	/**
	 * Includes an id key although the class has no id field; the other three keys match field
	 * names.
	 */
	public static class  ColumnName {
    	
    	public static final String id = "id";
    	public static final String type = "type";
    	public static final String picUrl = "picUrl";
    	public static final String linkUrl = "linkUrl";
	}
}
