package com.gartetor.school.document;

import java.io.Serializable;

/**
 * An area of the school directory. domain, when set, is the base URL of the area's own server.
 */
public class AreaInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int id;
    private final String name;
    private final String domain;

    public AreaInfo(int id, String name, String domain) {
        this.id = id;
        this.name = name;
        this.domain = domain;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDomain() {
        return domain;
    }
}
