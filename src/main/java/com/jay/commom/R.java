package com.jay.commom;

/** The resources of the com.jay.commons library that the app reads; they are the app's own. */
public final class R {
	public static final class drawable {
		public static final int ic_launcher = com.calnonor.intelliproperty.R.drawable.ic_launcher;
	}
}
