/*
 * Immutable width and height pair; parseOrDefault reads one from JSON through MapUtils and falls
 * back to the given defaults.
 */
package com.sydarix.appitise.models.map;

import com.sydarix.appitise.utils.MapUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Span implements Serializable {
	private int width;
	private int height;
	
	public Span(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	public final int getWidth() {
		return width;
	}
	public final int getHeight() {
		return height;
	}
	/**
	 * Returns the default span when parsing yields null or either dimension is zero, so a 0-by-40
	 * span becomes defaultWidth by defaultHeight.
	 */
	public static Span parseOrDefault(JSONObject json, int defaultWidth, int defaultHeight) {
		Span span = MapUtils.parseSpan(json);
		if (span == null || span.getWidth() == 0 || span.getHeight() == 0) {
			span = new Span(defaultWidth, defaultHeight);
		}
		return span;
	}
}
