/*
 * Wraps one SpecialEntity under data.feature, with an inner class between the response and the
 * record itself.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

public class NPrivateSpecialDetailsEntity extends NBaseEntity {

	private static final long serialVersionUID = -959883243000781030L;

	public SpecialEntityInfo data;
	
	public class SpecialEntityInfo implements Serializable{

		private static final long serialVersionUID = 6090400037715207648L;

		public SpecialEntity feature;
		
	}
}
