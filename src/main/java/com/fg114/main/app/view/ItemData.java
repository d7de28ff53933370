/*
 * Plain pair of a display name and a uuid, both public and changeable.
 */
package com.fg114.main.app.view;

/**
 * One row of a SelectionListView: the text shown and the id of what it stands for.
 */
public class ItemData {

	public String name;

	public String uuid;

	public ItemData(String name, String uuid) {
		this.name = name;
		this.uuid = uuid;
	}
}
