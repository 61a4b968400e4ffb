/*
 * Holds one record of six string fields, each with a getter and setter and no checks or
 * conversion. Every field starts null until set.
 */
package com.rallario.bean;

public class Shangqing {
	private String product_name;
	/**
	 * publish_datetime and deadline stay strings, so nothing here parses or compares them as
	 * dates.
	 */
	private String publish_datetime;
	private String publisher;
	private String desc;
	private String tel_phone;
	private String deadline;

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getPublish_datetime() {
		return publish_datetime;
	}

	public void setPublish_datetime(String publish_datetime) {
		this.publish_datetime = publish_datetime;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTel_phone() {
		return tel_phone;
	}

	public void setTel_phone(String tel_phone) {
		this.tel_phone = tel_phone;
	}

	public String getDeadline() {
		return deadline;
	}

	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}
}
