/*
 * Response wrapper that adds to BaseEntity's status and message a data object carrying a single
 * folder_id string.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

/**
 * 获取拍照的下载图文集folderID
 *
 */
public class AblumFolderEntity extends  BaseEntity{
	
	private static final long serialVersionUID = -321902466803414175L;
	
	public class FolderIdEntity implements Serializable{
		private static final long serialVersionUID = -362386907822949018L;
		public String folder_id;
	}
	public FolderIdEntity data;
}
