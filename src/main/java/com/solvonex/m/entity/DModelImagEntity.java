/*
 * Adds a DElementInfo list and a total count to NBaseEntity fields.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

public class DModelImagEntity extends NBaseEntity{
	
	private static final long serialVersionUID = 2900189028013379998L;
	public DModelEntity data;
	
	/**
	 * Same simple name as DModelListEntity.DModelEntity but a distinct class; only the list
	 * element type differs.
	 */
	public class DModelEntity implements Serializable {
		private static final long serialVersionUID = -2008027875523126842L;
		public List<DElementInfo> list ;
		public int total;
	}

}
