/*
 * A DetailGroup subtype with no members of its own, used to type app groups.
 */
package com.drarivik.kbackup.adapter;

public final class AppGroup extends DetailGroup {
}
