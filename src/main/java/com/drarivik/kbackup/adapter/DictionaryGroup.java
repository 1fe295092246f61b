/*
 * Group type for dictionary lists; adds nothing to DetailGroup.
 */
package com.drarivik.kbackup.adapter;

public final class DictionaryGroup extends DetailGroup {
	
}
