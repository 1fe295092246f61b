/*
 * A DetailGroup subtype that adds no members of its own.
 */
package com.drarivik.kbackup.adapter;

public final class ContactGroup2 extends DetailGroup {
}
