/*
 * The name and size of one item that TaskManager2 turns into tasks and sub-items.
 */
package com.drarivik.kbackup.engine;

public interface TransferItem {
	String getName();
	long getSize();
}
