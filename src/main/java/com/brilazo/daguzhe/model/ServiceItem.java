/*
 * Plain holder of two public strings, with no checks or behaviour.
 */
package com.brilazo.daguzhe.model;

/**
 * One help topic; tapping it opens url.
 */
public class ServiceItem {
    public String title;
    public String url;
}
