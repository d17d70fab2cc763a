/*
 * Holds five strings fixed at construction, mid, brandid, smallimg, status and type, each exposed
 * through a getter and never changed afterwards.
 */
package com.fenvira.Bean;

/**
 * 商品列表中的一项，点击后带到修改商品页面
 */
public class shop2edit {
	private String mid;
	private String brandid;
	private String smallimg;
	private String status;
	private String type;

	/**
	 * Arguments are stored exactly as given; none is checked for null.
	 */
	public shop2edit(String mid, String brandid, String smallimg, String status, String type) {
		this.mid = mid;
		this.brandid = brandid;
		this.smallimg = smallimg;
		this.status = status;
		this.type = type;
	}

	public String getMid() {
		return mid;
	}

	public String getBrandid() {
		return brandid;
	}

	public String getSmallimg() {
		return smallimg;
	}

	public String getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}
}
