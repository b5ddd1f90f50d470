package com.solvonex.m;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
