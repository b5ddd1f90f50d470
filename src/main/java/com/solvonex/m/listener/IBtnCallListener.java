package com.solvonex.m.listener;

/**
 * Callback that hands an int message to its listener.
 */
public interface IBtnCallListener {
	/**
	 * 传递消息
	 * 
	 * @param msg
	 */
	public void transfermsg(int msg);
}
