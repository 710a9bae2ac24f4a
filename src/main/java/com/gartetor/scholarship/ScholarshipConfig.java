package com.gartetor.scholarship;

/**
 * Switches of the literature-search screens that each app sets in its Application.
 */
public class ScholarshipConfig {

    public static boolean isAddResourceToFavorite;
}
