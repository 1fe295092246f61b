/*
 * Keeps four in-memory lookups from a lowercased key to a PackageRule: by package, alias, name and
 * display key. Rule contents are read and written only through the abstract accessors a subclass
 * provides. The rules themselves live in PackageRuleStore. replaceRule, updateRule and addAlias
 * remove a rule's current keys, apply new values, add the keys back and save the rule. addRule
 * only indexes. The name map supplies the keys for both the package and the name lookups, and the
 * name lookup is filled only for rules with an empty display key.
 */
package com.drarivik.kbackup.backup;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.kbackup.aidl.PackageRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class PackageRuleManager {

	/**
	 * Each put and remove on these maps is thread-safe by itself, but the multi-step updates below
	 * are not done under one lock.
	 */
	protected Map<String, PackageRule> packageIndex = new ConcurrentHashMap<String, PackageRule>();
	protected Map<String, PackageRule> aliasIndex = new ConcurrentHashMap<String, PackageRule>();
	protected Map<String, PackageRule> nameIndex = new ConcurrentHashMap<String, PackageRule>();
	protected Map<String, PackageRule> displayIndex = new ConcurrentHashMap<String, PackageRule>();
	protected Context context;

	protected PackageRuleManager(Context context) {
		this.context = context;
	}

	protected abstract boolean isValid(PackageRule rule);

	protected abstract void setDisplayName(PackageRule rule, String restoreFolder);

	protected abstract void setNames(
			PackageRule rule,
			HashMap<String, Integer> names);

	protected abstract void setEnabled(PackageRule item, boolean enabled);

	protected abstract String getDisplayKey(PackageRule rule);

	protected abstract HashMap<String, Integer> getNameMap(PackageRule rule);

	protected abstract HashMap<String, Integer> getAliasMap(PackageRule rule);

	protected abstract void setAliasMap(
			PackageRule rule,
			HashMap<String, Integer> aliasNames);

	/**
	 * Lowercases each name-map key with Locale.US, so "Foo.Bar" and "foo.bar" share one entry.
	 * Invalid rules and null or empty maps add nothing, and a key already held by another rule is
	 * taken over by this one.
	 */
	private void indexNames(PackageRule item) {
		if (isValid(item)) {
			HashMap<String, Integer> names = getNameMap(item);
			if (names == null || names.isEmpty()) {
				return;
			}
			for (String fileNameName : getNameMap(item).keySet()) {
				fileNameName = fileNameName.toLowerCase(Locale.US);
				nameIndex.put(fileNameName, item);
			}
		}
	}

	/**
	 * Reads the same name map as indexNames, so packageIndex gets the same keys; the callers run
	 * it whether or not the rule has a display key.
	 */
	private void indexPackages(PackageRule item) {
		if (isValid(item)) {
			HashMap<String, Integer> names = getNameMap(item);
			if (names == null || names.isEmpty()) {
				return;
			}
			for (String pkg : names.keySet()) {
				pkg = pkg.toLowerCase(Locale.US);
				packageIndex.put(pkg, item);
			}
		}
	}

	private void indexAliases(PackageRule item) {
		if (isValid(item)) {
			HashMap<String, Integer> aliases = getAliasMap(item);
			if (aliases == null || aliases.isEmpty()) {
				return;
			}
			for (String alias : aliases.keySet()) {
				alias = alias.toLowerCase(Locale.US);
				aliasIndex.put(alias, item);
			}
		}
	}

	/**
	 * Removal goes by key alone, so if another rule had taken over the same lowercased key, that
	 * rule's entry disappears too; the same holds for the other two unindex methods.
	 */
	private void unindexNames(PackageRule item) {
		if (isValid(item)) {
			HashMap<String, Integer> names = getNameMap(item);
			if (names == null || names.isEmpty()) {
				return;
			}
			for (String fileNameName : names.keySet()) {
				fileNameName = fileNameName.toLowerCase(Locale.US);
				nameIndex.remove(fileNameName);
			}
		}
	}

	private void unindexPackages(PackageRule item) {
		if (isValid(item)) {
			HashMap<String, Integer> names = getNameMap(item);
			if (names == null || names.isEmpty()) {
				return;
			}
			for (String pkg : names.keySet()) {
				pkg = pkg.toLowerCase(Locale.US);
				packageIndex.remove(pkg);
			}
		}
	}

	private void unindexAliases(PackageRule item) {
		if (isValid(item)) {
			HashMap<String, Integer> aliases = getAliasMap(item);
			if (aliases == null || aliases.isEmpty()) {
				return;
			}
			for (String alias : aliases.keySet()) {
				alias = alias.toLowerCase(Locale.US);
				aliasIndex.remove(alias);
			}
		}
	}

	/**
	 * All four finders lowercase the query the same way the index methods lowercase keys, so
	 * lookups ignore case and return null when no rule holds the key.
	 */
	public final PackageRule findByDisplay(String pkg) {
		pkg = pkg.toLowerCase(Locale.US);
		return displayIndex.get(pkg);
	}

	public final PackageRule findByName(String pkg) {
		pkg = pkg.toLowerCase(Locale.US);
		return nameIndex.get(pkg);
	}

	public final PackageRule findByPackage(String pkg) {
		pkg = pkg.toLowerCase(Locale.US);
		return packageIndex.get(pkg);
	}

	public final PackageRule findByAlias(String pkg) {
		pkg = pkg.toLowerCase(Locale.US);
		return aliasIndex.get(pkg);
	}

	/**
	 * The old copy is the one PackageRuleStore finds under the lowercased package name, and its
	 * keys are removed from all four maps. The new values then go in through the subclass setters,
	 * and the item is reindexed only if enabled. If the store has no rule for that package,
	 * nothing changes and nothing is saved.
	 */
	public final void replaceRule(PackageRule item,
			HashMap<String, Integer> names,
			String restoreFolder,
			HashMap<String, Integer> aliasNames,
			boolean enabled) {
		String packageName = item.getPackageName().toLowerCase(Locale.US);
		PackageRule oldItem = PackageRuleStore.getInstance(context).findRule(
				packageName);
		if (item == null || oldItem == null) {
			return;
		}

		// unindex the old item
		if (isValid(oldItem)) {
			unindexNames(oldItem);
			unindexPackages(oldItem);
			unindexAliases(oldItem);
			if (!TextUtils.isEmpty(getDisplayKey(oldItem))) {
				displayIndex.remove(getDisplayKey(oldItem).toLowerCase(Locale.US));
			}
		}

		// The setters must run before the index calls below, which read the names, aliases and
		// display key back through the getters.
		setEnabled(item, enabled);
		setNames(item, names);
		setDisplayName(item, restoreFolder);
		setAliasMap(item, aliasNames);

		// A rule with a display key is reached through displayIndex instead of nameIndex. With
		// enabled false, the rule stays out of every index but is still saved.
		if (enabled) {
			if (TextUtils.isEmpty(getDisplayKey(item))) {
				indexNames(item);
			} else {
				displayIndex.put(getDisplayKey(item).toLowerCase(Locale.US), item);
			}
			indexPackages(item);
			indexAliases(item);
		}

		PackageRuleStore.getInstance(context).saveRule(item);
	}

	/**
	 * Touches only the name map and the enabled state; display and alias entries stay as they are.
	 * Unindexing happens before setNames so that the old keys are the ones removed.
	 */
	public final void updateRule(PackageRule item,
			HashMap<String, Integer> names,
			boolean enabled) {
		if (item == null) {
			return;
		}

		// unindex the old item
		if (isValid(item)) {
			unindexNames(item);
			unindexPackages(item);
		}

		// update the item
		setNames(item, names);
		setEnabled(item, enabled);
		if (enabled) {
			if (TextUtils.isEmpty(getDisplayKey(item))) {
				indexNames(item);
			}
			indexPackages(item);
		}
		PackageRuleStore.getInstance(context).saveRule(item);
	}

	/**
	 * The old key is read before setDisplayName so its stale entry can be removed. There is no
	 * isValid check, so even a disabled rule gets a display entry, and an empty new name only
	 * removes the old one.
	 */
	public final void updateDisplayName(PackageRule item, String displayName) {
		if (item != null) {
			String oldName = getDisplayKey(item);
			setDisplayName(item, displayName);
			if (!TextUtils.isEmpty(oldName)) {
				displayIndex.remove(oldName.toLowerCase(Locale.US));
			}
			if (!TextUtils.isEmpty(displayName)) {
				displayIndex.put(displayName.toLowerCase(Locale.US), item);
			}
			PackageRuleStore.getInstance(context).saveRule(item);
		}
	}

	/**
	 * Removes the old alias keys, stores the name with value 1 (overwriting a duplicate) and
	 * reindexes all aliases in lowercase.
	 */
	public final void addAlias(PackageRule item, String name) {
		if (item == null || !isValid(item)) {
			return;
		}
		unindexAliases(item);
		getAliasMap(item).put(name, 1);
		indexAliases(item);
		PackageRuleStore.getInstance(context).saveRule(item);
	}

	/**
	 * Package names come back as stored, not lowercased, and only for rules that pass isValid.
	 */
	public final Set<String> getAllNames() {
		Set<String> pkgs = new HashSet<String>();
		for (PackageRule pkg : PackageRuleStore.getInstance(context)
				.getAllRules()) {
			if (isValid(pkg)) {
				pkgs.add(pkg.getPackageName());
			}
		}
		return pkgs;
	}

	public final PackageRule getEnabledRule(String packageName) {
		PackageRule pkg = PackageRuleStore.getInstance(context).findRule(
				packageName);
		// Returns the stored rule only when it passes isValid, otherwise null.
		return (isValid(pkg)) ? pkg : null;
	}

	public final Collection<PackageRule> getAllRules() {
		Collection<PackageRule> pkgs = new ArrayList<PackageRule>();
		for (PackageRule pkg : PackageRuleStore.getInstance(context)
				.getAllRules()) {
			if (isValid(pkg)) {
				pkgs.add(pkg);
			}
		}
		return pkgs;
	}

	/**
	 * Indexes without touching PackageRuleStore, using the same display-or-name choice as
	 * replaceRule.
	 */
	public final void addRule(PackageRule rule) {
		if (!isValid(rule))
			return;

		if (TextUtils.isEmpty(getDisplayKey(rule))) {
			indexNames(rule);
		} else {
			displayIndex.put(getDisplayKey(rule).toLowerCase(Locale.US), rule);
		}

		indexPackages(rule);
		indexAliases(rule);
	}

}
