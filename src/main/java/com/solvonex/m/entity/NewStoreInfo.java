/*
 * Holds a NewStoreInfoEntity behind a getter and setter, unlike sibling classes that expose data
 * as a public field.
 */
package com.solvonex.m.entity;

public class NewStoreInfo extends NewBaseEntity {
	
	private static final long serialVersionUID = -5806771149502600659L;
	
	private NewStoreInfoEntity data;

	public NewStoreInfoEntity getData() {
		return data;
	}

	public void setData(NewStoreInfoEntity data) {
		this.data = data;
	}
	
}
