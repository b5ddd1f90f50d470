/*
 * Wraps one DGetSetInfo, read as data.info, with NBaseEntity fields.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

public class DSetInfoEntity extends NBaseEntity{
		private static final long serialVersionUID = 1639024152591455366L;
		public DGetSetInfoEntity data;
		
		/**
		 * Inner class adding one level of nesting between the entity and the info.
		 */
		public class DGetSetInfoEntity implements Serializable {
			private static final long serialVersionUID = -3025671119712899603L;
			public DGetSetInfo info;
		}
}
