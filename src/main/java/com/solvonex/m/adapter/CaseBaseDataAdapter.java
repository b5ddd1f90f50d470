/*
 * Adapts a BaseInfo list to FilterBaseDataAdapter by passing on only each entry's name in the same
 * order, so positions and selectedIndex line up with the BaseInfo list.
 */
package com.solvonex.m.adapter;

import android.content.Context;

import com.solvonex.m.entity.BaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells of a case filter pull-down menu: the filter menu's cells, one BaseInfo name each.
 */
public class CaseBaseDataAdapter extends FilterBaseDataAdapter {

	public CaseBaseDataAdapter(Context context, List<BaseInfo> baseInfos, int selectedIndex) {
		super(context, names(baseInfos), selectedIndex);
	}

	/**
	 * Builds a new list once at construction, so later changes to baseInfos are not reflected in
	 * the menu.
	 */
	private static ArrayList<String> names(List<BaseInfo> baseInfos) {
		ArrayList<String> names = new ArrayList<String>();
		for (BaseInfo bi : baseInfos) {
			names.add(bi.name);
		}
		return names;
	}
}
