/*
 * Response wrapper holding a list of ActiveTypeInfo, from which it derives a name array in list
 * order and two lookup maps keyed by type.
 */
package com.solvonex.m.entity;

import java.util.HashMap;
import java.util.List;

public class ActiveTypeListEntity extends BaseEntity{
	private static final long serialVersionUID = 3921172963324076011L;
	public List<ActiveTypeInfo> data;
	public HashMap<String, String> type2NameMap;
	public HashMap<String, String> type2TemplateMap;
	
	public String[] getNameArray(){
		final int size = data.size();
		String[] array = new String[size];
		for (int i = 0; i < size; i++) {
			array[i] = data.get(i).name;
		}
		return array;
	}
	
	
	/**
	 * Built from data on the first call and cached, so later changes to data are not reflected;
	 * with a repeated type key, the last entry's name wins.
	 */
	public HashMap<String, String> getType2NameMap() {
		if(type2NameMap == null){
			type2NameMap = new HashMap<String, String>();
			for (ActiveTypeInfo ati : data) {
				type2NameMap.put(ati.type, ati.name);
			}
		}
		return type2NameMap;
	}


	public HashMap<String, String> getType2TemplateMap() {
		if(type2TemplateMap == null){
			type2TemplateMap = new HashMap<String, String>();
			for (ActiveTypeInfo ati : data) {
				type2TemplateMap.put(ati.type, ati.template);
			}
		}
		return type2TemplateMap;
	}

}
