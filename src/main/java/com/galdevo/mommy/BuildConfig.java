package com.galdevo.mommy;

public final class BuildConfig {
	public final static boolean DEBUG = Boolean.parseBoolean(null);
}
