/*
 * Wraps a list of NPrivateSpecialItem summaries under data, with has_next for further pages and
 * size alongside.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

public class NPrivateSpecialEntity extends NBaseEntity {

	private static final long serialVersionUID = 1740525375480542698L;

	public NPrivateSpecialInfo data;

	public class NPrivateSpecialInfo implements Serializable {

		private static final long serialVersionUID = -4815045293516803297L;

		public List<NPrivateSpecialItem> list;

		public boolean has_next;

		public int size;

	}
}
