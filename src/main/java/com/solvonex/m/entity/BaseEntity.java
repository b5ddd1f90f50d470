/*
 * Root of the response entities, carrying a status code and a message.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

/**
 * 基础Entity
 */
public class BaseEntity implements Serializable{
	private static final long serialVersionUID = 3711811222727424546L;
	public int status;//状态码
	public String msg; //错误信息
}
