/*
 * Group type for calendar detail lists, adding nothing to DetailGroup.
 */
package com.drarivik.kbackup.adapter;

public final class CalendarGroup extends DetailGroup {
}
