/*
 * Sorts the duplicate contacts read through ContactsMergeDbOperator into four categories and
 * counts them. One shared instance loads lazily: the first getter call pulls both tables and files
 * each contact by its type (1, 2 or 3, 4 or 5, 6). For the first three categories it also collects
 * the distinct merged records that the contacts' key2 names. Every getter loads first, and reset
 * empties the lists so the next call reloads.
 */
package com.drarivik.kbackup.backup;

import com.drarivik.kbackup.aidl.ContactsItem;
import com.drarivik.kbackup.engine.EngineServiceLocator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ContactsClassifier {
	private static ContactsClassifier instance = null;
	private List<ContactsItem> type1Items = new ArrayList<>();
	private List<ContactsItem> type23Items = new ArrayList<>();
	private List<ContactsItem> type45Items = new ArrayList<>();
	private List<ContactsItem> type6Items = new ArrayList<>();
	private List<ContactsItem> type1Matches = new ArrayList<>();
	private List<ContactsItem> type23Matches = new ArrayList<>();
	private List<ContactsItem> type45Matches = new ArrayList<>();
	/**
	 * Set before loading starts, so a load that finds a missing table still counts as done and the
	 * lists stay empty until reset.
	 */
	private boolean loaded = false;

	public synchronized static ContactsClassifier getInstance() {
		if (instance == null)
			instance = new ContactsClassifier();
		return instance;
	}

	private ContactsClassifier() {
	}

	private synchronized void ensureLoaded() {
		if (!loaded) {
			loaded = true;

			ContactsMergeDbOperator db = EngineServiceLocator.getInstance().getSessionStore();

			List<TypedItem> contactList = db.loadContactItems();
			List<ContactRecord> appList = db.loadAppItems();

			if (contactList == null || appList == null)
				return;

			// Maps each merged record's key to its ContactsItem; if a key repeats, the later
			// record wins.
			HashMap<String, ContactsItem> matches = new HashMap<String, ContactsItem>();
			for (int i = 0; i < appList.size(); ++i) {
				ContactsItem match = appList.get(i).toContactsItem();
				matches.put(appList.get(i).getKey(), match);
			}

			for (int i = 0; i < contactList.size(); ++i) {
				TypedItem contact = contactList.get(i);

				int type = contact.getType();
				if (type == 1) {
					type1Items.add(contact.toContactsItem());
					// A contact's key2 names its merged record, and a record shared by several
					// contacts is listed once. For example, three type-1 contacts with the same
					// key2 give getType1Count 3 and getType1MatchCount 1. A key2 with no matching
					// record adds a single null.
					ContactsItem match = matches.get(contact.getKey2());
					if (!type1Matches.contains(match))
						type1Matches.add(matches.get(contact.getKey2()));
				} else if (type == 3 || type == 2) {
					type23Items.add(contact.toContactsItem());
					ContactsItem match = matches.get(contact.getKey2());
					if (!type23Matches.contains(match))
						type23Matches.add(matches.get(contact.getKey2()));
				} else if (type == 5 || type == 4) {
					type45Items.add(contact.toContactsItem());
					ContactsItem match = matches.get(contact.getKey2());
					if (!type45Matches.contains(match))
						type45Matches.add(matches.get(contact.getKey2()));
				} else if (type == 6) {
					// Type 6 contacts get no merged-record list. Types outside 1 to 6 are dropped
					// and never counted.
					type6Items.add(contact.toContactsItem());
				}
			}
		}
	}

	public final int getTotalCount() {
		ensureLoaded();
		return type1Items.size() + type23Items.size() + type45Items.size() + type6Items.size();
	}

	/**
	 * The result ranges from 0 to 4, one for each non-empty category, and each count call triggers
	 * the lazy load.
	 */
	public final int countNonEmptyCategories() {
		int count = 0;
		if (getType1Count() > 0)
			++count;
		if (getType23Count() > 0)
			++count;
		if (getType45Count() > 0)
			++count;
		if (getType6Count() > 0) {
			++count;
		}

		return count;
	}

	public final int getType1Count() {
		ensureLoaded();
		return type1Items.size();
	}

	public final int getType1MatchCount() {
		ensureLoaded();
		return type1Matches.size();
	}

	public final int getType23Count() {
		ensureLoaded();
		return type23Items.size();
	}

	public final int getType23MatchCount() {
		ensureLoaded();
		return type23Matches.size();
	}

	public final int getType45Count() {
		ensureLoaded();
		return type45Items.size();
	}

	public final int getType45MatchCount() {
		ensureLoaded();
		return type45Matches.size();
	}

	public final int getType6Count() {
		ensureLoaded();
		return type6Items.size();
	}

	/**
	 * Returns the live list, not a copy, so reset also empties a list that a caller still holds.
	 */
	public final List<ContactsItem> getType1Items() {
		ensureLoaded();
		return type1Items;
	}

	public final List<ContactsItem> getType1Matches() {
		ensureLoaded();
		return type1Matches;
	}

	public final List<ContactsItem> getType23Items() {
		ensureLoaded();
		return type23Items;
	}

	public final List<ContactsItem> getType23Matches() {
		ensureLoaded();
		return type23Matches;
	}

	public final List<ContactsItem> getType45Items() {
		ensureLoaded();
		return type45Items;
	}

	public final List<ContactsItem> getType45Matches() {
		ensureLoaded();
		return type45Matches;
	}

	public final List<ContactsItem> getType6Items() {
		ensureLoaded();
		return type6Items;
	}

	/**
	 * Clears the lists in place, then lets the next getter call reload.
	 */
	public final synchronized void reset() {
		type1Items.clear();
		type23Items.clear();
		type45Items.clear();
		type6Items.clear();
		type1Matches.clear();
		type23Matches.clear();
		type45Matches.clear();
		loaded = false;
	}
}
