package com.ixneren.ads;

import java.util.EnumSet;
import java.util.Set;

/**
 * Which kinds of ads the app may show: all, unless a kind is taken out of the allowed set.
 */
public class AdsPolicy {

	public enum AdType {
		BANNER
	}

	private static final Set<AdType> allowed = EnumSet.allOf(AdType.class);

	public static boolean isAllowed(AdType type) {
		return allowed.contains(type);
	}
}
