/*
 * Carries the outcome of one cloud notes call in public fields filled by the caller. result starts
 * at -1, so an object that was never filled in does not read as success (0).
 */
package com.elnoren.document;

/**
 * What a call to the cloud notes server gave: result 0 when the call went through (else an
 * error), resultCode 1 when something was done or changed, whether a broadcast should tell the
 * reader, the server's new revision, the share state, and the content returned.
 */
public class CloudResult {
    public int result = -1;
    public int resultCode;
    public int sendBroadcast;
    public int newRevision;
    public int share_status;
    public String content;
}
