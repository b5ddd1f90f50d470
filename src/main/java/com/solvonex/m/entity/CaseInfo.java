/*
 * Serializable summary of one case: id, name, description and cover image md5 and extension.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

public class CaseInfo implements Serializable{
	private static final long serialVersionUID = 9083578697542131349L;
	
	public String id;
	public String cover_md5;
	public String cover_ext;
	public String name;
	public String description;

}
