/*
 * Response wrapper on NBaseEntity whose data carries a single iscoll flag; within this file,
 * CollectInfo names the inner class, not the top-level one.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

public class CollectEntity  extends NBaseEntity{

	private static final long serialVersionUID = -2511299831153744041L;
	
	public class CollectInfo implements Serializable{
		private static final long serialVersionUID = -3664699044334281331L;
		
		public boolean iscoll;
	}
	
	public CollectInfo data;

}
