/*
 * Response wrapper whose inner data object holds a single CollectInfo in folder_data.
 */
package com.solvonex.m.entity;

public class CollectInfoEntity  extends BaseEntity{

	private static final long serialVersionUID = -7730031138662227532L;

	public class CollectInfoSingle implements java.io.Serializable{
		public CollectInfo folder_data;
	}
	
	public CollectInfoSingle data;
}
