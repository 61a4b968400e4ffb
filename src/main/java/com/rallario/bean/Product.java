/*
 * Holds one product record as plain strings, with a getter and setter per field and no checks or
 * conversion.
 */
package com.rallario.bean;

public class Product {
	private String id;
	private String corp_id;
	private String name;
	private String standards;
	/**
	 * Nothing in the parsers here builds a Product. The only link is Peibu.setProducts, which
	 * takes a list of them.
	 */
	private String width_control;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCorp_id() {
		return corp_id;
	}

	public void setCorp_id(String corp_id) {
		this.corp_id = corp_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStandards() {
		return standards;
	}

	public void setStandards(String standards) {
		this.standards = standards;
	}

	public String getWidth_control() {
		return width_control;
	}

	public void setWidth_control(String width_control) {
		this.width_control = width_control;
	}
}
