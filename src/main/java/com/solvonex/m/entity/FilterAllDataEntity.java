/*
 * Holds a VersionEntity in data, which is reachable both directly and through the getter and
 * setter.
 */
package com.solvonex.m.entity;

public class FilterAllDataEntity extends BaseEntity{
	
	private static final long serialVersionUID = -131079536779747997L;
	
	public VersionEntity data;
	
	public VersionEntity getData() {
		return data;
	}

	public void setData(VersionEntity data) {
		this.data = data;
	}
	
	

}
