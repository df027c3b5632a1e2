/*
 * Builds named events with ordered key/value parameters by chaining, and holds one static source
 * string that is shared by all events.
 */
package com.calnotra.musicgeek.analytics;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An analytics event: a name and its parameters. The source is the screen the user came from,
 * set by each tab as it shows.
 */
public class FlurryEvent {
	/**
	 * Static and shared by every event; it starts empty and the last setSource call wins.
	 */
	private static String source = "";
	private final String name;
	/**
	 * A LinkedHashMap keeps parameters in the order they were added; a repeated key replaces its
	 * value but keeps its first position.
	 */
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	private FlurryEvent(String name) {
		this.name = name;
	}

	public static FlurryEvent createEvent(Context context, String name) {
		return new FlurryEvent(name);
	}

	/**
	 * Returns this, so calls chain as in createEvent(...).addParameters("source", "menu").
	 */
	public FlurryEvent addParameters(String key, String value) {
		parameters.put(key, value);
		return this;
	}

	public String getName() {
		return name;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public static void setSource(String newSource) {
		source = newSource;
	}

	public static String getSource() {
		return source;
	}
}
