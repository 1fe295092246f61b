/*
 * Group header type for bookmark lists, adding nothing to DetailGroup.
 */
package com.drarivik.kbackup.adapter;

public final class BookmarkHeader extends DetailGroup {

}
