// Stand-in for UMeng's update SDK: the answer of an update check.
package com.umeng.update;

public class UpdateResponse {
	/** the newest version's name */
	public String version;
}
