/*
 * Response wrapper adding a CaseBaseData payload to BaseEntity's status and message.
 */
package com.solvonex.m.entity;

public class CaseBaseDataEntity extends BaseEntity{
	private static final long serialVersionUID = 6120597961389858524L;
	
	public CaseBaseData data;

}
