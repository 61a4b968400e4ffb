/*
 * Holds one record filled by the SAX handlers in SaxService4CorpList and SaxService4CorpDetail.
 * Each handler sets type from its key and appends element text to the string fields, so a field
 * stays null until its element carries text.
 */
package com.rallario.bean;

import java.util.List;

public class Peibu {
	/**
	 * Set from the key passed to the parser, never from XML text.
	 */
	private String type;
	private String corp_Id;
	private String enterprise;
	private String link;
	private String desc;
	private String address;
	private String owner;
	private String tel_phone;
	/**
	 * total and error_msg are filled only by the list parser, from its total and msg elements.
	 */
	private String total;
	private String error_msg;
	/**
	 * Neither parser sets products, so it stays null on the records they build.
	 */
	private List<Product> products;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCorp_Id() {
		return corp_Id;
	}

	public void setCorp_Id(String corp_Id) {
		this.corp_Id = corp_Id;
	}

	public String getEnterprise() {
		return enterprise;
	}

	public void setEnterprise(String enterprise) {
		this.enterprise = enterprise;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getTel_phone() {
		return tel_phone;
	}

	public void setTel_phone(String tel_phone) {
		this.tel_phone = tel_phone;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getError_msg() {
		return error_msg;
	}

	public void setError_msg(String error_msg) {
		this.error_msg = error_msg;
	}

	public void setProducts(List<Product> products) {
		this.products = products;
	}
}
