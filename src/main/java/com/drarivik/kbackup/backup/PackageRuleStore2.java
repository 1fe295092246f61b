/*
 * Singleton subclass of PackageRuleManager that binds its hooks to a PackageRule's backup fields.
 * Validity and enabling use the autoBackup flag, names use the backup path map, the display key
 * uses the path, and aliases use the include path map. The first context passed to getInstance
 * creates the only instance, and contexts passed in later calls are ignored.
 */
package com.drarivik.kbackup.backup;

import android.content.Context;

import com.drarivik.kbackup.aidl.PackageRule;

import java.util.HashMap;

/**
 * 备份规则仓库
 */
public final class PackageRuleStore2 extends PackageRuleManager implements PackageRuleRepository {

	private static PackageRuleStore2 instance;

	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public synchronized static PackageRuleStore2 getInstance(Context context) {
		if (instance == null) {
			instance = new PackageRuleStore2(context);
		}
		return instance;
	}

	private PackageRuleStore2(Context context) {
		super(context);
	}

	@Override
	protected final boolean isValid(PackageRule rule) {
		// A rule counts only when its autoBackup flag is on, which the parser sets when a rules
		// block is present.
		return rule != null && rule.isAutoBackup();
	}

	@Override
	protected final HashMap<String, Integer> getNameMap(PackageRule rule) {
		return rule.getBackupPaths();
	}

	@Override
	protected final String getDisplayKey(PackageRule rule) {
		return rule.getPath();
	}

	@Override
	protected final void setEnabled(PackageRule rule, boolean enabled) {
		rule.setAutoBackup(enabled);
	}

	@Override
	protected final void setNames(PackageRule rule, HashMap<String, Integer> nameMap) {
		rule.setBackupPaths(nameMap);
	}

	@Override
	protected final void setDisplayName(PackageRule rule, String displayKey) {
		rule.setPath(displayKey);
	}

	@Override
	protected final HashMap<String, Integer> getAliasMap(PackageRule rule) {
		return rule.getIncludePaths();
	}

	@Override
	protected final void setAliasMap(PackageRule rule, HashMap<String, Integer> aliasMap) {
		rule.setIncludePaths(aliasMap);
	}

}
