/*
 * A serializable bean for an audio series: dxid is its id on the audio server and name is its
 * title, stored exactly as given.
 */
package com.elnoren.video.document;

import java.io.Serializable;

/**
 * An audio series (channel): its id on the audio server (dxid) and its name.
 */
public class AudioChannelInfo implements Serializable {
    /**
     * Stays at 1 so serialized copies keep reading back.
     */
    private static final long serialVersionUID = 1L;
    private String dxid;
    private String name;

    public String getDxid() {
        return dxid;
    }

    public void setDxid(String dxid) {
        this.dxid = dxid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
