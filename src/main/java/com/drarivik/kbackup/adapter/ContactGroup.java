/*
 * Contact group type for ContactDetailAdapter; adds nothing to DetailGroup.
 */
package com.drarivik.kbackup.adapter;

public final class ContactGroup extends DetailGroup {
}
