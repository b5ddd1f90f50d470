/*
 * Wraps one page of results under data, with count, current_page, total_page and size next to the
 * list. Nothing checks that these numbers agree with the list, and an unset list stays null.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

public class NExperienceEntity extends NBaseEntity {
	
	private static final long serialVersionUID = 1305564826185731174L;

	public NExperience data;

	@Override
	public String toString() {
		return "NExperienceEntity [data=" + data + "]";
	}





	/**
	 * An inner class, so creating one needs an enclosing NExperienceEntity.
	 */
	public class NExperience implements Serializable{
		
		private static final long serialVersionUID = -5417785601244542584L;

		public int count;
		
		public int current_page;
		
		public int total_page;
		
		public List<ExperienceInfo> list;
		
		public int size;

		@Override
		public String toString() {
			return "NExperience [count=" + count + ", current_page="
					+ current_page + ", total_page=" + total_page + ", list="
					+ list + ", size=" + size + "]";
		}
	}
}
