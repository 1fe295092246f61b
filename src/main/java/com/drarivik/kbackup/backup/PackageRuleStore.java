/*
 * Keeps the package rules in memory as a process-wide singleton, keyed by lower-cased package name
 * and backed by PackageRuleDao. Every key put into the map and every lookup goes through
 * toLowerCase(), so lookups ignore case. addRule() and saveRule() update the map first, then hand
 * the rule to the two listeners (PackageRuleStore2 and PackageRuleCache), then write to the
 * database. The constructor registers both listeners before reload(), so they receive every rule
 * loaded from the database.
 */
package com.drarivik.kbackup.backup;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.kbackup.aidl.PackageRule;
import com.drarivik.kbackup.database.PackageRuleDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class PackageRuleStore
{
  private static PackageRuleStore instance;
  private List<PackageRuleRepository> listeners = new ArrayList();
  private PackageRuleDao database;
  /**
   * A concurrent map, so the icon thread and callers on other threads can read and write rules at
   * the same time.
   */
  private Map<String, PackageRule> rules = new ConcurrentHashMap();
  
  private PackageRuleStore(Context paramContext)
  {
    PackageRuleDao localPackageRuleDao = new PackageRuleDao(paramContext);
    this.database = localPackageRuleDao;
    PackageRuleStore2 localPackageRuleStore2 = PackageRuleStore2.getInstance(paramContext);
    this.listeners.add(localPackageRuleStore2);
    PackageRuleCache localPackageRuleCache = PackageRuleCache.getInstance(paramContext);
    this.listeners.add(localPackageRuleCache);
    reload();
  }
  
  /**
   * Synchronized so that concurrent first calls build only one instance; the context passed in
   * later calls is ignored.
   */
  public static synchronized PackageRuleStore getInstance(Context paramContext)
  {
    if (instance == null)
    {
      PackageRuleStore localPackageRuleStore = new PackageRuleStore(paramContext);
      instance = localPackageRuleStore;
    }
    return instance;
  }
  
  private void reload()
  {
    List<PackageRule> localList = this.database.queryAll();
    // Only the map is emptied before refilling; the listeners are not cleared, they are only
    // handed each loaded rule again.
    this.rules.clear();
    for (PackageRule localPackageRule : localList)
    {
      this.rules.put(localPackageRule.getPackageName().toLowerCase(), localPackageRule);
      for (PackageRuleRepository localPackageRuleRepository : this.listeners) {
        localPackageRuleRepository.addRule(localPackageRule);
      }
    }
  }
  
  // Returns the inserted row id, or -1 when a rule for the package already exists.
  public final long addRule(PackageRule paramPackageRule)
  {
    long l1;
    // The duplicate check ignores case, so after "Com.Foo" has been added, adding "com.foo"
    // returns -1 and leaves the map, the listeners and the database unchanged.
    if (!this.rules.containsKey(paramPackageRule.getPackageName().toLowerCase()))
    {
      this.rules.put(paramPackageRule.getPackageName().toLowerCase(), paramPackageRule);
      for (PackageRuleRepository localPackageRuleRepository : this.listeners) {
        localPackageRuleRepository.addRule(paramPackageRule);
      }
      PackageRuleDao localPackageRuleDao = this.database;
      l1 = localPackageRuleDao.insertRule(paramPackageRule);
    }
    else
    {
      l1 = -1L;
    }
    return l1;
  }
  
  public final PackageRule findRule(String paramString)
  {
    // A null or empty name gives null without touching the map.
    return TextUtils.isEmpty(paramString) ? null : (PackageRule)this.rules.get(paramString.toLowerCase());
  }
  
  public final List<PackageRule> getAllRules()
  {
    // A new list of the same rule objects, so changes to a rule are still seen through the store.
    return new ArrayList<PackageRule>(this.rules.values());
  }
  
  public final Set<String> getRuleNames()
  {
    // The map's live key view: it holds lower-cased names and reflects later additions and
    // removals.
    return this.rules.keySet();
  }
  
  public final void saveRule(PackageRule paramPackageRule)
  {
    // Unlike addRule(), this overwrites any existing entry for the package; a null rule is
    // ignored.
    if (paramPackageRule != null)
    {
      Map localMap = this.rules;
      String str1 = paramPackageRule.getPackageName();
      String str2 = str1.toLowerCase();
      localMap.put(str2, paramPackageRule);
      // The listeners are given the updated rule.
      for (PackageRuleRepository localPackageRuleRepository : this.listeners) {
        localPackageRuleRepository.addRule(paramPackageRule);
      }
      PackageRuleDao localPackageRuleDao = this.database;
      localPackageRuleDao.updateRule(paramPackageRule);
    }
  }
  
  public final void setRulePath(String paramString1, String paramString2)
  {
    if (!TextUtils.isEmpty(paramString1))
    {
      PackageRule localPackageRule = (PackageRule)this.rules.get(paramString1.toLowerCase());
      // Only a rule that is already cached is renamed; for an unknown package, neither the map nor
      // the database changes.
      if (localPackageRule != null)
      {
        localPackageRule.setName(paramString2);
        PackageRuleDao localPackageRuleDao = this.database;
        localPackageRuleDao.updateName(paramString1, paramString2);
      }
    }
  }
  
  public final void updateLabel(String paramString1, String paramString2)
  {
    // The database is updated first, even when no cached rule matches; the cached rule is then
    // updated only if one exists.
    this.database.updateLocalIconPath(paramString1, paramString2);
    PackageRule localPackageRule = (PackageRule)this.rules.get(paramString1.toLowerCase());
    if (localPackageRule != null) {
      localPackageRule.setLocalIconPath(paramString2);
    }
  }
}
