/*
 * Serializable record of one market: four strings and a boolean ischecked flag.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

public class Market implements Serializable{
	
	private static final long serialVersionUID = -4260746510066152249L;
	public String id;
	public String name;
	public String short_name;
	public String market_brand;
	public boolean ischecked;

}
