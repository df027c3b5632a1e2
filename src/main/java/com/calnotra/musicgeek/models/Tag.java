/*
 * Holds a fixed list of music genre and style names, built once when the class loads, and hands
 * the names out as plain text.
 */
package com.calnotra.musicgeek.models;

import java.util.ArrayList;
import java.util.List;

public class Tag {
	
	private static final String TAG = "Tag";
	private String name;
	
	/**
	 * getTags returns the names in insertion order; the list holds 36 names, so getTags().get(0)
	 * is "Rock" and get(35) is "Male Vocalists".
	 */
	public static List<Tag> TAGS = new ArrayList<Tag>();
	static {
		TAGS.add(new Tag("Rock"));
		TAGS.add(new Tag("Pop"));
		TAGS.add(new Tag("Jazz"));
		TAGS.add(new Tag("Blues"));		
		TAGS.add(new Tag("Rap"));
		TAGS.add(new Tag("Country"));
		TAGS.add(new Tag("Celtic"));
		TAGS.add(new Tag("Hip-hop"));
		TAGS.add(new Tag("Indie"));
		TAGS.add(new Tag("Folk"));
		TAGS.add(new Tag("Punk"));
		TAGS.add(new Tag("Dance"));		
		TAGS.add(new Tag("Electronic"));
		TAGS.add(new Tag("Classical"));
		TAGS.add(new Tag("Metal"));
		TAGS.add(new Tag("Soul"));
		TAGS.add(new Tag("Soundtrack"));	
		TAGS.add(new Tag("Instrumental"));
		TAGS.add(new Tag("Acoustic"));
		TAGS.add(new Tag("Ambient"));	
		TAGS.add(new Tag("J-Pop"));
		TAGS.add(new Tag("K-Pop"));
		TAGS.add(new Tag("C-Pop"));
		TAGS.add(new Tag("Techno"));
		TAGS.add(new Tag("Classic Rock"));
		TAGS.add(new Tag("Hard Rock"));
		TAGS.add(new Tag("Alternative Rock"));
		TAGS.add(new Tag("Gothic"));
		TAGS.add(new Tag("Piano"));
		TAGS.add(new Tag("Guitar"));
		TAGS.add(new Tag("Chillout"));
		TAGS.add(new Tag("70s"));
		TAGS.add(new Tag("80s"));
		TAGS.add(new Tag("90s"));
		TAGS.add(new Tag("Female Vocalists"));
		TAGS.add(new Tag("Male Vocalists"));
		
	}
	
	public Tag(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Builds a fresh list on every call, so callers may change it without touching TAGS; the list
	 * holds only the names, as CharSequence.
	 */
	public static List<CharSequence> getTags() {
		List<CharSequence> tags = new ArrayList<CharSequence>();
		for (Tag tag : TAGS) {
			tags.add(tag.getName());
		}
		return tags;
	}

}
