/*
 * Empty final class with no members, holding no state or behavior.
 */
package com.drarivik.kbackup;

public final class PlaceholderHolder {
}
