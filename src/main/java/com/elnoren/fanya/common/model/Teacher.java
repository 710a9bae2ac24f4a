package com.elnoren.fanya.common.model;

/**
 * A course's team teacher ("teamteacher" in the course reply).
 */
public class Teacher extends BaseGearBean {
    private static final long serialVersionUID = -1318542277520394137L;

    public String personname;
}
