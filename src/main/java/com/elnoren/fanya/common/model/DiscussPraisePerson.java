/*
 * A bean mapped by Gear that carries only the cxid of the person who praised.
 */
package com.elnoren.fanya.common.model;

/**
 * One person who praised a discussion (Discuss's "data" array).
 */
public class DiscussPraisePerson extends BaseGearBean {
    private static final long serialVersionUID = 2306754153867795618L;

    public String cxid;
}
