/*
 * A bean mapped by Gear that carries only a city name. areas() returns a list of them.
 */
package com.elnoren.fanya.common.model;

/**
 * A city of the school list (passport org/allcity).
 */
public class Area extends BaseGearBean {
    private static final long serialVersionUID = -2745436908931152054L;

    public String name;
}
