/*
 * Adds a paged DSetInfo list to NBaseEntity fields.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

public class DMatchListEntity extends NBaseEntity {
	private static final long serialVersionUID = -7303354456447008020L;
	public MatchListEntity data;
	
	public class MatchListEntity implements Serializable{
		private static final long serialVersionUID = -8991264125497879469L;
		public boolean have_next;
		public List<DSetInfo>list;
		public int page;
		public int size;
	}

	/**
	 * Prints only data; MatchListEntity has no toString of its own, so the output shows its class
	 * name and hash, not the list.
	 */
	@Override
	public String toString() {
		return "DMatchListEntity [data=" + data + "]";
	}
}
