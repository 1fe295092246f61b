/*
 * A shared PackageRuleManager that also serves as a PackageRuleRepository, plugging PackageRule's
 * own properties into the manager's hooks. Validity and enabling use the rule's hidden flag. Names
 * use its restore map, aliases use its exclude paths, and the display key uses its restore folder.
 */
package com.drarivik.kbackup.backup;

import android.content.Context;

import com.drarivik.kbackup.aidl.PackageRule;

import java.util.HashMap;

public final class PackageRuleCache extends PackageRuleManager implements PackageRuleRepository {

	private static PackageRuleCache instance;

	/**
	 * Built once from the first context passed in; later calls get the same instance whatever
	 * context they pass.
	 */
	public synchronized static PackageRuleCache getInstance(Context context) {
		if (instance == null) instance = new PackageRuleCache(context);
		return instance;
	}

	private PackageRuleCache(Context context) {
		super(context);
	}

	@Override
	protected final boolean isValid(PackageRule rule) {
		// Only a non-null rule with its hidden flag set counts as valid.
		return rule != null && rule.isHidden();
	}

	@Override
	protected final HashMap<String, Integer> getNameMap(PackageRule rule) {
		return rule.getRestoreMap();
	}

	@Override
	protected final String getDisplayKey(PackageRule rule) {
		return rule.getRestoreFolder();
	}

	@Override
	protected final void setEnabled(PackageRule rule, boolean enabled) {
		rule.setHidden(enabled);
	}

	@Override
	protected final void setAliasMap(PackageRule rule, HashMap<String, Integer> names) {
		rule.setExcludePaths(names);
	}

	@Override
	protected final void setDisplayName(PackageRule rule, String displayName) {
		rule.setRestoreFolder(displayName);
	}

	@Override
	protected final HashMap<String, Integer> getAliasMap(PackageRule rule) {
		return rule.getExcludePaths();
	}

	@Override
	protected final void setNames(PackageRule rule, HashMap<String, Integer> names) {
		rule.setRestoreMap(names);
	}
}
