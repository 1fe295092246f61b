/*
 * Package-private lookups over PackageRule objects: all rules, adding a rule, finding one by
 * package or alias, the enabled rule, all names, and adding an alias.
 */
package com.drarivik.kbackup.backup;

import com.drarivik.kbackup.aidl.PackageRule;

import java.util.Collection;
import java.util.Set;

interface PackageRuleRepository {

	Collection<PackageRule> getAllRules();

	void addRule(PackageRule rule);

	PackageRule findByPackage(String packageName);

	PackageRule getEnabledRule(String packageName);

	Set<String> getAllNames();

	void addAlias(PackageRule rule, String name);

	PackageRule findByAlias(String alias);
}
