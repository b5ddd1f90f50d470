/*
 * Wraps a list of NPrivateGoodInfo records under data, with has_next telling whether another page
 * follows and size alongside.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

public class NPrivateGoodEntity extends NBaseEntity {

	private static final long serialVersionUID = -1168156062138701228L;

	public NPrivateGoodInfos data;

	public class NPrivateGoodInfos implements Serializable {

		private static final long serialVersionUID = -6035573038899656474L;

		public List<NPrivateGoodInfo> list;
		
		public boolean has_next;
		
		public int size;
		
	}
}
