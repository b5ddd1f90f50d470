package com.solvonex.ad.entity;

public class ADInfo {
	public int to_close;
	public int auto_close;
	public int template;
	public int view_type;
	public String img_url;
	public ADStyleInfo style;
	public ADAction action;

	public class ADAction {
		public String id;
		public String url;
		public String action_info;
		public String app_action;
	}

	public class ADStyleInfo {

		public int width;
		public int height;
	}

	public String[] extra;
}
