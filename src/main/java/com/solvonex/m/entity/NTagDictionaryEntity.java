/*
 * Wraps tag choices under data: two lists of TidName entries and a custom value kept as one
 * string.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

public class NTagDictionaryEntity extends NBaseEntity {
	
	private static final long serialVersionUID = 1305564826185731174L;

	public TagDictionary data;
	
	public class TagDictionary implements Serializable{
		
		private static final long serialVersionUID = -5417785601244542584L;
		
		public List<TidName> space; //空间
		
		public List<TidName> func; 	//功能
		
		public String custom; 		//自定义标签

	}
		
}
