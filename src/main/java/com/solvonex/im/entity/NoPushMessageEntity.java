/*
 * Serializable record of one message: a time, message and device ids, a template and an extra
 * string.
 */
package com.solvonex.im.entity;

import java.io.Serializable;

public class NoPushMessageEntity implements Serializable {

	private static final long serialVersionUID = -4503576883277832151L;
	
	public Long time;
	public String message_id;
	public String device_id;
	public String template;
	public String extra;
	
}
