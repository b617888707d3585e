package com.utils.db;

/**
 * One row of the search history: a car series (brand_name, brandid) under its row id.
 */
public class Person {
	private int id;
	private String brand_name;
	private int brandid;

	public Person() {
	}

	/**
	 * Leaves id at 0; row ids come from the table's autoincrement column.
	 */
	public Person(String brand_name, int brandid) {
		this.brand_name = brand_name;
		this.brandid = brandid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public int getBrandid() {
		return brandid;
	}

	public void setBrandid(int brandid) {
		this.brandid = brandid;
	}
}
