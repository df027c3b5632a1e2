package com.calnotra.musicgeek.youtube;

/**
 * Holds the Google YouTube API key.
 */
public class DeveloperKey {
    /**
     * Single shared constant, so every YouTube API call uses the same key.
     */
    public static final String DEVELOPER_KEY = "YOUR_DEVELOPER_KEY";
}
