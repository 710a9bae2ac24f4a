/*
 * Describes a course attachment and classifies it by file extension. getType maps the extension to
 * AttachmentType: a null or empty extension and any unlisted one give OTHER, video extensions come
 * from the shared list, and the rest match case-insensitively against fixed names.
 */
package com.elnoren.fanya.common.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class Attachment implements Serializable {

    public String knowledgeId;
    public String downloadURL;
    public String fileSize;
    public String screenshot;
    public String title;
    public String extension;
    public String creator;
    public String createTime;
    public String description;
    public boolean playDirectly;
    public String http;

    /**
     * Entries must stay lowercase because getType lowercases the extension before calling
     * contains.
     */
    public static List<String> video = Arrays.asList("rmvb", "3gp", "mpg", "mov", "wmv", "avi", "mkv", "mp4", "flv", "vob", "mpeg",
            "f4v");

    public enum AttachmentType {
        VIDEO, AUDIO, WORD, PPT, PDF, IMAGE, RAR, OTHER
    }

    public AttachmentType getType() {

        // TextUtils.isEmpty covers null as well as "", so the toLowerCase call below never sees
        // null.
        if (TextUtils.isEmpty(extension)) {
            return AttachmentType.OTHER;
        } else if (video.contains(extension.toLowerCase())) {
            return AttachmentType.VIDEO;
        } else if ("ppt".equalsIgnoreCase(extension)) {
            return AttachmentType.PPT;
        } else if ("doc".equalsIgnoreCase(extension)) {
            return AttachmentType.WORD;
        } else if ("pdf".equalsIgnoreCase(extension)) {
            return AttachmentType.PDF;
        } else if ("mp3".equalsIgnoreCase(extension)) {
            return AttachmentType.AUDIO;
        } else if ("rar".equalsIgnoreCase(extension) || "zip".equalsIgnoreCase(extension)) {
            return AttachmentType.RAR;
        } else if ("png".equalsIgnoreCase(extension) || "jpg".equalsIgnoreCase(extension)) {
            return AttachmentType.IMAGE;
        } else {
            return AttachmentType.OTHER;
        }
    }

}
