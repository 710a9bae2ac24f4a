/*
 * Holds mutable static base URLs for the MOOC, course and passport services, their domain, and an
 * optional selected school Site.
 */
package com.elnoren.fanya.common;

import com.elnoren.fanya.common.model.Site;

public class FyConstantModule {

    public static String URL_MOOC_BASE = "http://mooc.vendor.example/";
    public static String URL_MOOC_BASE_A = "http://mooc1.vendor.example/";
    public static String URL_COURSE_FANYA = "http://course.portal.vendor.example/";
    public static String URL_PASSPORT_BASE = "http://passport2.vendor.example/";
    public static String DOMAIN = "vendor.example";
    
    /**
     * Stays null until assigned elsewhere; when set, MoocConfig.getSchool returns it instead of
     * the stored preferences.
     */
    public static Site SCHOOL = null;
}
