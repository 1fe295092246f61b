/*
 * Told by CountryCodeFilter after each filter run whether matches exist.
 */
package com.drarivik.kbackup.adapter;

public interface FilterCallback {
	public void onFilterResult();
	public void onFilterEmpty();
}
