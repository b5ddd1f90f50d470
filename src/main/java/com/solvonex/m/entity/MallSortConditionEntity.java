/*
 * Response wrapper for mall sort conditions; the lists sit two data levels deep, as
 * data.data.cate.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 免费商城查询条件实体类（List）
 */
public class MallSortConditionEntity extends NBaseEntity {

	private static final long serialVersionUID = -7125859024728233916L;
	public MallSortCondition data;

	public class MallSortCondition implements Serializable {

		private static final long serialVersionUID = 8881073379889752179L;
		public String version; // 版本号

		public MallSortConditionInfo data;

		/**
		 * Inner class of an inner class, so each instance keeps a reference to its enclosing
		 * MallSortCondition.
		 */
		public class MallSortConditionInfo implements Serializable {

			private static final long serialVersionUID = 2109828955L;
			public List<Cate> cate;
			public List<Price> price;
			public List<Sort> sort;

		}
	}
}
