/*
 * Immutable value for a city, set once in the constructor and read through getters; because it is
 * Serializable it can be passed in intents and bundles.
 */
package com.fg114.main.app.data;

import java.io.Serializable;

/**
 * A city the user can choose: its id, its name and its service phone.
 */
public class CityInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String phone;

	public CityInfo(String id, String name, String phone) {
		this.id = id;
		this.name = name;
		this.phone = phone;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}
}
