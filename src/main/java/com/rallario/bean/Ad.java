/*
 * Holds one ad record as plain strings, with a getter and setter per field and no checks or
 * conversion. Every field starts null until set.
 */
package com.rallario.bean;

public class Ad {
	private String msg;
	/**
	 * Kept as strings like the other fields, so nothing here checks that img_index or img_num hold
	 * numbers.
	 */
	private String img_index;
	private String ad_id;
	private String img_num;
	private String img_path;
	private String website;
	/**
	 * userID and userName are set independently, and nothing here ties one to the other.
	 */
	private String userID;
	private String userName;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getImg_index() {
		return img_index;
	}

	public void setImg_index(String img_index) {
		this.img_index = img_index;
	}

	public String getAd_id() {
		return ad_id;
	}

	public void setAd_id(String ad_id) {
		this.ad_id = ad_id;
	}

	public String getImg_num() {
		return img_num;
	}

	public void setImg_num(String img_num) {
		this.img_num = img_num;
	}

	public String getImg_path() {
		return img_path;
	}

	public void setImg_path(String img_path) {
		this.img_path = img_path;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
