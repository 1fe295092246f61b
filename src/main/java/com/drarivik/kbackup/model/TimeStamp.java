/*
 * Only holds a nested enum that tags a time as start or end.
 */
package com.drarivik.kbackup.model;

public final class TimeStamp {

    public enum Tag { START_TIME, END_TIME }

}
