/*
 * Declares no fields of its own, so it carries only what BaseGearBean defines.
 */
package com.elnoren.fanya.common.model;

/**
 * A course's static article ("staticarticle" in the course reply).
 */
public class Article extends BaseGearBean {
    private static final long serialVersionUID = 8829167441580360127L;
}
