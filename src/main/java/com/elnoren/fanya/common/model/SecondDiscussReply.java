/*
 * Holds the writer of a second-level reply, the writer's role, the creation time and the text.
 * create_time is kept as a long number.
 */
package com.elnoren.fanya.common.model;

/**
 * A reply to a discussion reply (DiscussReply's "secondresults" array).
 */
public class SecondDiscussReply extends BaseGearBean {
    private static final long serialVersionUID = -5004180395734451853L;

    // "1" is a teacher
    public String role;
    public String creater_name;
    public long create_time;
    public String content;
}
