/*
 * Turns JSON rule documents into PackageRule lists, either from a bundled asset file or from an
 * update stream. Both public entry points close the stream they read and log instead of throwing,
 * so callers get a list back, possibly empty or partial. parseRules and parseDataRules walk the
 * top-level object and hand its rule array to parseRuleList. parseRuleList builds one PackageRule
 * per array element and passes nested rules and audio blocks to parseRuleBlock and parseAudioRule.
 */
package com.drarivik.kbackup.backup;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.aidl.PackageRule;
import com.drarivik.user.core.net.utils.JsonReader;
import com.drarivik.user.core.net.utils.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * <p>
 * 规则解析器
 * </p>
 */
public final class PackageRuleParser {

	/**
	 * 加载默认规则
	 */
	public static List<PackageRule> loadAssetRules(Context context, String fileName) {
		InputStream inputStream = null;
		List<PackageRule> ruleList = new ArrayList<PackageRule>();
		try {
			inputStream = context.getResources().getAssets().open(fileName);
			// If the asset cannot be opened, this assignment is skipped and the empty list created
			// above is returned.
			ruleList = PackageRuleParser.parseRules(inputStream);
		} catch (Exception e) {
			String msg = e.getMessage();
			KLog.error(KLog.KLogFeature.alone, "PictureMatchRuleAnalysiser:getAssetPackageRuleList() error." + msg);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					String msg = e.getMessage();
					KLog.error(KLog.KLogFeature.alone, "PictureMatchRuleAnalysiser:getAssetPackageRuleList() inputStream.close error." + msg);
				}
			}
		}
		return ruleList;
	}

	/**
	 * 解析更新规则
	 */
	public static List<PackageRule> parseUpdateRules(final InputStream inputStream, StringBuilder lastCheckedBuilder) {
		// The caller's stream is closed in the finally block below, so it must not be reused after
		// this call. lastCheckedBuilder is an output parameter filled from the last_check field
		// and left untouched when that field is absent.
		List<PackageRule> ruleList = new ArrayList<PackageRule>();
		try {
			ruleList = PackageRuleParser.parseDataRules(inputStream, lastCheckedBuilder);
		} catch (Exception e) {
			String msg = e.getMessage();
			KLog.error(KLog.KLogFeature.alone, "PictureMatchRuleAnalysiser:getUpdatePackageRuleList() error." + msg);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					String msg = e.getMessage();
					KLog.error(KLog.KLogFeature.alone, "PictureMatchRuleAnalysiser:getUpdatePackageRuleList() inputStream.close error." + msg);
				}
			}
		}
		return ruleList;
	}

	/**
	 * 基于JSON的规则解析
	 */
	private static List<PackageRule> parseRules(final InputStream inputStream) {
		List<PackageRule> packageRules = new ArrayList<PackageRule>();
		JsonReader reader = null;
		try {
			reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();

				// Null values are consumed and ignored so that a null field never reaches the
				// typed next calls below.
				if (reader.peek() == JsonToken.NULL) {
					reader.skipValue();
					continue;
				}

				// 配置文件内容，内部是一个列表
				if ("version".equals(name)) {
					// The version is read only to move the reader forward; its value is discarded.
					reader.nextInt();// 配置文件版本号
				} else if ("content".equals(name)) {
					parseRuleList(reader, packageRules);
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (IOException e) {
			// Only IOException is caught here, so rules parsed before a read failure are still
			// returned; other runtime exceptions reach loadAssetRules, which logs them.
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return packageRules;
	}

	/**
	 * 更新数据规则
	 */
	private static List<PackageRule> parseDataRules(final InputStream inputStream, StringBuilder lastCheckedBuilder) {
		List<PackageRule> packageRules = new ArrayList<PackageRule>();
		JsonReader reader = null;
		try {
			reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();

				if (reader.peek() == JsonToken.NULL) {
					reader.skipValue();
					continue;
				}

				// A non-zero error empties the list, including rules from a data field that came
				// earlier, and stops the loop, so the caller receives an empty list.
				if ("error".equals(name)) {
					int error = reader.nextInt();
					if (error != 0) {
						packageRules.clear();
						break;
					}
				} else if ("last_check".equals(name)) {
					// The value is read as a double and truncated, so 1500.7 becomes 1500 and the
					// builder is reset to hold the text "1500".
					int lastChecked = (int) reader.nextDouble();
					lastCheckedBuilder.setLength(0);
					lastCheckedBuilder.append(lastChecked);
				} else if ("data".equals(name)) {
					parseRuleList(reader, packageRules);
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (Exception e) {
			// Any exception, including one from a null lastCheckedBuilder, ends parsing here, and
			// the rules collected so far are returned.
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return packageRules;
	}

	/**
	 * 解析JSON中的规则列表
	 */
	private static void parseRuleList(final JsonReader reader, final List<PackageRule> packageRules) throws IOException {
		reader.beginArray();
		while (reader.hasNext()) {
			PackageRule rule = new PackageRule();
			// All four maps start empty, so a rule without a rules or audio block still carries
			// non-null maps.
			rule.setBackupPaths(new HashMap<String, Integer>());
			rule.setRestoreMap(new HashMap<String, Integer>());
			rule.setIncludePaths(new HashMap<String, Integer>());
			rule.setExcludePaths(new HashMap<String, Integer>());
			reader.beginObject();
			while (reader.hasNext()) {
				String attribute = reader.nextName();

				if (reader.peek() == JsonToken.NULL) {
					reader.skipValue();
					continue;
				}

				if ("package_name".equals(attribute)) {
					String packageName = reader.nextString();
					if (!TextUtils.isEmpty(packageName)) {
						// Locale.US keeps the lowercase mapping independent of the device locale,
						// so "COM.EXAMPLE" becomes "com.example"; null or empty names pass through
						// unchanged.
						packageName = packageName.toLowerCase(Locale.US);
					}
					rule.setPackageName(packageName);
				} else if ("app_type".equals(attribute)) {
					int appType = reader.nextInt();
					rule.setAppType(appType);
				} else if ("version".equals(attribute)) {
					int version = reader.nextInt();
					rule.setVersion(version);
				} else if ("names".equals(attribute)) {
					String names = reader.nextString();
					rule.setName(names);
				} else if ("icon_url".equals(attribute)) {
					String iconUrl = reader.nextString();
					rule.setIconUrl(iconUrl);
				} else if ("status".equals(attribute)) {
					int status = reader.nextInt();
					// The JSON status field is stored as the rule's level.
					rule.setLevel(status);
				} else if ("rules".equals(attribute)) {
					// 带备份规则
					parseRuleBlock(reader, rule);
				} else if ("audio".equals(attribute)) {
					// 录音备份规则
					parseAudioRule(reader, rule);
				} else {
					reader.skipValue();
				}
			}

			reader.endObject();
			// A rule is added only after its whole object is consumed, so a read failure partway
			// through drops that rule.
			packageRules.add(rule);
		}
		reader.endArray();
	}

	/**
	 * 解析常规规则
	 */
	private static void parseRuleBlock(final JsonReader reader, final PackageRule rule) throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			String key = reader.nextName();
			if ("backup_paths".equals(key)) {
				HashMap<String, Integer> backupPaths = new HashMap<String, Integer>();
				reader.beginArray();
				while (reader.hasNext()) {
					// Each path maps to 1, and a repeated path collapses into one entry.
					backupPaths.put(reader.nextString(), 1);
				}
				rule.setBackupPaths(backupPaths);
				reader.endArray();
			} else if ("restore_path".equals(key)) {
				rule.setRestorePath(reader.nextString());
			} else if ("autocheck".equals(key)) {
				rule.setAutoRestore(reader.nextInt() == 1);
			} else if ("status".equals(key)) {
				// Inside this block, status is stored as the count, not as the level that
				// parseRuleList sets.
				rule.setCount(reader.nextInt());
			} else {
				reader.skipValue();
			}
		}
		// Any rules block, even an empty one, turns on automatic backup; PackageRuleStore2.isValid
		// checks this flag.
		rule.setAutoBackup(true);
		reader.endObject();
	}

	/**
	 * 解析录音备份规则
	 */
	private static void parseAudioRule(final JsonReader reader, final PackageRule rule) throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			String key = reader.nextName();
			if ("backup_paths".equals(key)) {
				HashMap<String, Integer> audioPaths = new HashMap<String, Integer>();
				reader.beginArray();
				while (reader.hasNext()) {
					audioPaths.put(reader.nextString(), 1);
				}
				// Audio paths go into the restore map, with the same value-1 convention as backup
				// paths.
				rule.setRestoreMap(audioPaths);
				reader.endArray();
			} else if ("restore_path".equals(key)) {
				// The remaining audio fields go to these setters: restore_path to icon name,
				// autocheck to deleted, status to priority, size_min and duration_min to last
				// backup and last restore time, sql_type to max size, and type to min size.
				rule.setIconName(reader.nextString());
			} else if ("autocheck".equals(key)) {
				rule.setDeleted(reader.nextInt() == 1);
			} else if ("status".equals(key)) {
				rule.setPriority(reader.nextInt());
			} else if ("size_min".equals(key)) {
				rule.setLastBackupTime(reader.nextLong());
			} else if ("duration_min".equals(key)) {
				rule.setLastRestoreTime(reader.nextLong());
			} else if ("sql_type".equals(key)) {
				rule.setMaxSize(reader.nextInt());
			} else if ("type".equals(key)) {
				rule.setMinSize(reader.nextInt());
			} else {
				reader.skipValue();
			}
		}
		// Any audio block marks the rule hidden.
		rule.setHidden(true);
		reader.endObject();
	}

}
