/*
 * Fields are public and filled from the login reply. The email and password constructor serves
 * callers that hold only credentials.
 */
package com.elnoren.fanya.common.model;

/**
 * The logged-in MOOC user, as the passport login returns it. jsonString keeps that reply so that
 * MoocConfig can store it and parse it again.
 */
public class User extends BaseGearBean {
    private static final long serialVersionUID = 5261428703574915127L;

    /**
     * login treats a null or empty userid as a failed login and skips the system lookup.
     */
    public String userid;
    public String name;
    public String email;
    public String username;
    public String password;
    public String imageurl;
    // "1" is a teacher
    public String roleid;
    public String department;
    public String title;
    public String clazz;
    public String schoolid;
    public String msg;
    public String jsonString;

    /**
     * Leaves every field null for filling afterwards.
     */
    public User() {
    }

    /**
     * Sets only email and password; every other field stays null.
     */
    public User(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
