package com.branovex.rhythmtap.android;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
