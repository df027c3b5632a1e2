/*
 * Plain stand-in for an ad service, which is not rebuilt: no network, no ad shown. The request of the old AdMob SDK: it keeps what the app puts in it.
 */
package com.google.ads;

import android.location.Location;

import java.util.Set;

public class AdRequest {
	public enum Gender {
		UNKNOWN, MALE, FEMALE
	}

	private Set<String> keywords;
	private Gender gender;
	private Location location;

	public void setKeywords(Set<String> keywords) {
		this.keywords = keywords;
	}

	public Set<String> getKeywords() {
		return keywords;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public void setLocation(Location location) {
		this.location = location;
	}
}
