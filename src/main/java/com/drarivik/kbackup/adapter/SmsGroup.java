/*
 * A DetailGroup subtype that adds no members, used as the SMS group type.
 */
package com.drarivik.kbackup.adapter;

public final class SmsGroup extends DetailGroup {
}
