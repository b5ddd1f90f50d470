/*
 * Holds an int total and a GoodViewInfo list, not a base-entity subclass.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

public class GoodViewInfoEntity implements Serializable {

	private static final long serialVersionUID = 997163770006337855L;
	
	public  int total;
	public List<GoodViewInfo> items_list ;

}
