/*
 * Plain holder with public fields; nothing here keeps sendTimeText in step with sendTime.
 */
package com.brilazo.daguzhe.model;

/**
 * One message of the message list; tapping it opens url.
 */
public class MessageItem {
    public String title;
    /** Unix time in seconds, as the server sends it. */
    public long sendTime;
    /** sendTime formatted for display. */
    public String sendTimeText;
    public String url;
}
