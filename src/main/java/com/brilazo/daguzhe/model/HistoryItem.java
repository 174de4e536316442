/*
 * Plain mutable holder with public fields and no behaviour.
 */
package com.brilazo.daguzhe.model;

/**
 * One search keyword with the time it was last used.
 */
public class HistoryItem {
    public long time;
    public String text;
}
