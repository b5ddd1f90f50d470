/*
 * Plain serializable bean for one store, so it can travel whole through an Intent or Bundle. Every
 * field is set through its setter and read back unchanged.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A store as the city pages list it: name, category, coordinates and photo URLs.
 */
public class NewStoreInfoEntity implements Serializable {

	private static final long serialVersionUID = -2917463852073316548L;

	private String id;
	private String name;
	private String category;
	/**
	 * Coordinates are strings, as in ShopInfo; parse them before distance math.
	 */
	private String longitude;
	private String latitude;
	/**
	 * Photo URLs. Starts as an empty list, so a store built in code can add to it.
	 */
	private List<String> photo = new ArrayList<String>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	/**
	 * Returns the held list itself, so callers that add to it change this store.
	 */
	public List<String> getPhoto() {
		return photo;
	}

	/**
	 * Null can be set here; RecomStoreAdapter checks for null as well as for an empty list before
	 * reading the first photo.
	 */
	public void setPhoto(List<String> photo) {
		this.photo = photo;
	}
}
