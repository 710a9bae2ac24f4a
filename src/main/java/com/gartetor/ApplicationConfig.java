/*
 * Holds global flags and the login action as mutable statics that each app sets in its Application
 * before any screen reads them. All flags default to false and LoginAction to null until they are
 * set.
 */
package com.gartetor;

/**
 * Switches and names that each app sets in its Application.
 */
public class ApplicationConfig {

    public static boolean isUpdateVersion;
    public static boolean isVisibleHomeButton;
    public static boolean isVisibleAbout;
    public static boolean isShowNewsNavigationActivity;
    public static boolean isVisibleContactUsWeibo;
    public static boolean isVisibleContactUsEmail;
    public static boolean isVisibleContactUsAddress;
    public static boolean isShowSchoolsNearBy;

    /** Action of the app's login screen. */
    public static String LoginAction;
}
