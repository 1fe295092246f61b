/*
 * Group type for call-log detail lists, adding nothing to DetailGroup.
 */
package com.drarivik.kbackup.adapter;

public final class CallLogGroup extends DetailGroup {
}
