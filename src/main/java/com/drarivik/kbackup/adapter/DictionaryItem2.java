/*
 * Dictionary child entry carrying a title, shortcut and extra text.
 */
package com.drarivik.kbackup.adapter;

public final class DictionaryItem2 extends DetailItem {
	public String title;
	public String shortcut;
	public String extra;
}
