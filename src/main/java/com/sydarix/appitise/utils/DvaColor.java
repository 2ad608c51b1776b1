package com.sydarix.appitise.utils;

/**
 * Colour helpers for plain 0xRRGGBB colours from the club JSON.
 */
public final class DvaColor {

	private DvaColor() {
	}

	/** The colour rgb with the given alpha (0..255). */
	public static int withAlpha(int alpha, int rgb) {
		return (alpha << 24) | (rgb & 0xFFFFFF);
	}

	/** Black or white, whichever reads better on a background of rgb. */
	public static int getColor(int rgb) {
		int r = (rgb >> 16) & 0xFF;
		int g = (rgb >> 8) & 0xFF;
		int b = rgb & 0xFF;
		return (r * 299 + g * 587 + b * 114) / 1000 > 140 ? 0x000000 : 0xFFFFFF;
	}
}
