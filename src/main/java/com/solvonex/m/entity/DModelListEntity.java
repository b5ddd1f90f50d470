/*
 * Adds a DCategoryInfo list and a total count to NBaseEntity fields.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

public class DModelListEntity extends NBaseEntity{

	private static final long serialVersionUID = 6228728954854627884L;
	public DModelEntity data;
	
	/**
	 * Non-static inner class; an instance needs an enclosing DModelListEntity to be created.
	 */
	public class DModelEntity implements Serializable {
		private static final long serialVersionUID = 4393517881567594002L;
		public List<DCategoryInfo> list ;
		public int total;
	}

}
