/*
 * Callback interface through which an implementer receives an int count via transfermsg.
 */
package com.solvonex.m.listener;

/**
 * @ClassName: IFragmentCallListener 
 */
public interface IFragmentCallListener {
	public void transfermsg(int count);
}
