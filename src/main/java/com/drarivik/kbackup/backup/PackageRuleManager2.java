/*
 * Keeps per-app backup rules consistent across a server rule table, a local rule store, a table of
 * scanned packages, and the picture and music records. refreshRules seeds the server table from a
 * bundled asset when it is empty. It then marks installed packages already in the scanned table as
 * uninstalled and applies rules for newly seen packages. checkForUpdates fetches rules from the
 * cloud in two requests, writes them to the server table, and merges them into the local stores
 * through applyRemoteRules. The single instance is created by getInstance, which also starts the
 * icon thread that updatePackageRule notifies. The "setting" preferences carry the check version
 * and timestamp between calls.
 */
package com.drarivik.kbackup.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.common.utils.SharedPrefs;
import com.drarivik.kbackup.AppInfoUtils;
import com.drarivik.kbackup.aidl.PackageRule;
import com.drarivik.kbackup.database.MusicDao;
import com.drarivik.kbackup.database.PackageRuleDao2;
import com.drarivik.kbackup.database.PackageRuleHeadDao;
import com.drarivik.kbackup.database.PictureDAO;
import com.drarivik.kbackup.model.Tag;
import com.drarivik.kbackup.net.RuleListClient;
import com.drarivik.kbackup.utils.CollectionUtils;
import com.drarivik.kbackup.utils.PackageInfoCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 标题：PackageRuleManager2
 * 描述：
 * 管理应用包规则：加载默认规则、从云端更新规则并同步到本地
 */
public final class PackageRuleManager2 {

    /**
     * Preference keys for the rule-list version passed to the second cloud fetch and the time of
     * the last check; saveCheckState always writes both together.
     */
    private static final String PREFS_KEY_LAST_CHECK_VERSION = "last_check";
    private static final String PREFS_KEY_LAST_UPDATE_SUCCESS_TS = "last_update_success_ts";

    /**
     * Holds the app version name last seen by refreshRules; when it changes, the check state is
     * reset to "0" and 0.
     */
    private static final String PREFS_KEY_LAST_VERSION = "last_version";
    private static final String SETTING = "setting";

    /**
     * Picture records: the source of package names for syncLocalPackages, and reset for a package
     * when applyRemoteRules replaces its backup paths.
     */
    private PictureDAO localRuleDao;
    /**
     * Table of rules as received from the asset or the cloud, keyed by package name; the local
     * store is derived from it.
     */
    private PackageRuleDao2 serverRuleDao;
    private RuleListClient cloudClient;

    /**
     * Guards server-table access only in loadRulesFromFile and updatePackageRule; it is separate
     * from the object monitor, and saveRules and applyRemoteRules read the table without it.
     */
    private final Lock lock = new ReentrantLock();
    private static PackageRuleManager2 instance = null;
    /**
     * Working rule per package; a null findRule result is how every sync path decides that a
     * package still lacks a rule.
     */
    private PackageRuleStore ruleStore;
    /**
     * Tags whose value is a lowercase package name mark packages already scanned as installed.
     */
    private PackageRuleHeadDao modelDao;

    private Context context;
    /**
     * Started in the constructor; updatePackageRule posts what=1 messages carrying "package_name",
     * and applyRemoteRules asks it for missing icons.
     */
    private PackageIconCache messageThread;
    private SharedPreferences prefs = null;

    /**
     * Every collaborator is obtained from the same context, and the icon thread starts here, so it
     * runs from the first getInstance call onward.
     */
    private PackageRuleManager2(Context con) {
        context = con;
        localRuleDao = PictureDAO.getInstance(con);
        cloudClient = new RuleListClient(con);
        ruleStore = PackageRuleStore.getInstance(con);
        modelDao = PackageRuleHeadDao.getInstance(con);
        serverRuleDao = PackageRuleDao2.getInstance(con);
        messageThread = new PackageIconCache(con);
        prefs = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        messageThread.start();
    }

    /**
     * Only the context passed on the first call is kept; contexts passed later are ignored.
     */
    public synchronized static PackageRuleManager2 getInstance(Context con) {
        if (null == instance) {
            instance = new PackageRuleManager2(con);
        }
        return instance;
    }

    /**
     * 检查配置规则，并同步已安装应用的规则
     */
    public synchronized void refreshRules() {
        //读取PackageRuleServerDAO，插入项数
        long l = serverRuleDao.count();
        // An empty server table is seeded from the bundled asset, so getRulePackageNames below has
        // default rules to offer on a first run; insertion errors are only logged.
        if (l <= 0) {
            //空则添加默认配置项
            loadRulesFromFile("cm_photo.json");
        }

        String lastVersion = prefs.getString(PREFS_KEY_LAST_VERSION, "");
        String currentVersion = AppInfoUtils.getVersionName(context);
        // An empty version name leaves the state alone; a different name (compared ignoring case)
        // resets the last check version to "0" and the timestamp to 0, then records the new name.
        if (!TextUtils.isEmpty(currentVersion) && !currentVersion.equalsIgnoreCase(lastVersion)) {
            saveCheckState("0", 0);
            SharedPrefs.commitEditor(prefs.edit()
                    .putString(PREFS_KEY_LAST_VERSION, AppInfoUtils.getVersionName(context)));
        }
        //读取已安装的非系统应用包名
        Set<String> installedPkg = PackageRuleManager2.getUserPackageNames();
        //重新找下现有的
        List<String> existedPkgList;
        // existedPkgList holds installed user packages already in modelDao. Those entries are
        // disabled below only after filterNewPackages has read modelDao. If the order were
        // reversed, every disabled package would look new and be reapplied as installed.
        if (isEmptyCollection(installedPkg)) {
            existedPkgList = new ArrayList<String>();
        } else {
            existedPkgList = new ArrayList<String>();
            List<Tag> listTag = null;
            //在modelDao里找下
            listTag = modelDao.findByPackageNames(installedPkg);
            // Tag values are the lowercase names stored by updatePackageRule, so they match the
            // Locale.US lowercased installed names.
            for (int i = 0; i < listTag.size(); i++) {
                existedPkgList.add(listTag.get(i).getValue());
            }
        }
        //列表中没有的，为新安装的
        List<String> newPkgList = filterNewPackages(installedPkg);
        //加入配置的
        newPkgList.addAll(getRulePackageNames());
        //清理存在项
        disablePackages(existedPkgList);
        //应用新增项，true表示已安装
        applyPackages(newPkgList, true, null, null);
    }

    /**
     * 获取图片记录中的package name，为缺少规则的包补充DCIM规则
     */
    public void syncLocalPackages() {
        //查询localDao所有结果
        List<String> queryAllPackageName = localRuleDao.getAllPackageNames();
        //取出本地规则中不存在的
        List<String> exists = new ArrayList<String>();
        // Only picture-record packages without a local rule are kept. They are applied with
        // isInstall false, so none is added to modelDao.
        for (String packageName : queryAllPackageName) {
            if (ruleStore.findRule(packageName) == null) {
                exists.add(packageName);
            }
        }
        // setDcimPath is true, so unknown packages get a default rule with a DCIM restore path;
        // known server rules get one only when PackageRuleStore2 lacks the package.
        applyPackages(exists, false, null, true);
    }

    /**
     * 获取音乐记录中的package name，为缺少规则的包补充音乐规则
     */
    public void syncSystemPackages() {
        // Mirrors syncLocalPackages for music records, passing setMusicPath instead, so the rule
        // is given a MUSIC icon path and hidden set.
        List<String> audios = MusicDao.getInstance(context).findAllPackageNames();
        List<String> exists = new ArrayList<String>();
        for (String packageName : audios) {
            if (ruleStore.findRule(packageName) == null) {
                exists.add(packageName);
            }
        }
        applyPackages(exists, false, true, null);
    }

    /**
     * 获取非系统用户应用，放入Set中，且都为小写
     * PackageInfoCache.getInstalledPackages()里获得安装包，针对每个非系统app（PackageInfo.applicationInfo.flags）
     * 获取pkgName，小写后放入set
     * @return listUserPkgName
     */
    private static Set<String> getUserPackageNames() {
        List<PackageInfo> list = PackageInfoCache.getInstance().getInstalledPackages();
        Set<String> listUserPkgName = new HashSet<String>();
        for (PackageInfo packInfo : list) {
            // flags & FLAG_SYSTEM is either 0 or FLAG_SYSTEM (a positive bit), so <= 0 selects
            // exactly the packages without the system flag.
            if ((packInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                //非系统APP
                listUserPkgName.add(packInfo.packageName.toLowerCase(Locale.US));
            }
        }
        // Names are lowercased with Locale.US so that set lookups match the lowercase names kept
        // in modelDao and the rule stores.
        return listUserPkgName;
    }

    /**
     * 返回list非本地存在的
     * @return listNew
     */
    private List<String> filterNewPackages(Set<String> listInPEM) {
        List<String> listNew;
        // An empty or null input returns an empty list without querying modelDao.
        if (isEmptyCollection(listInPEM)) {
            listNew = new ArrayList<String>();
        } else {
            //获取db中存储的packageName
            Set<String> listStoredInDb = getStoredPackageNames();
            listNew = new ArrayList<String>();
            // Membership is exact-case, which relies on both sides being lowercase; for example,
            // "com.a.b" is new unless modelDao holds a Tag with that exact value.
            for (String mem : listInPEM) {
                if (!listStoredInDb.contains(mem)) {
                    //DB中没有的，没扫描过
                    listNew.add(mem);
                }
            }
        }
        return listNew;
    }

    /**
     * 获取全部PackageName
     * @return setStored
     */
    private Set<String> getStoredPackageNames() {
        // Collects every Tag value in modelDao into a set, so filterNewPackages gets constant-time
        // lookups.
        Set<String> setStored = new HashSet<String>();
        List<Tag> listStored = modelDao.queryAll();
        for (int i = 0; i < listStored.size(); i++) {
            setStored.add(listStored.get(i).getValue());
        }
        return setStored;
    }

    /**
     * 获取服务端规则表中有、但本地规则中没有的包名
     * @return rules
     */
    private List<String> getRulePackageNames() {
        List<String> rules = new ArrayList<String>();
        // Includes server rules whether or not the app is installed; refreshRules applies these
        // names as installed.
        List<PackageRule> listServer = serverRuleDao.getAppRules();
        for (int i = 0; i < listServer.size(); i++) {
            PackageRule rule = listServer.get(i);
            if (ruleStore.findRule(rule.getPackageName()) == null) {
                rules.add(rule.getPackageName());
            }
        }
        return rules;
    }

    /**
     * 保存rules
     * @param rules 规则列表
     */
    private void saveRules(List<PackageRule> rules) {
        // rules must be non-null. The copy is shallow, so the field resets below change the
        // caller's objects, which checkForUpdates later merges.
        List<PackageRule> toUpdate = new ArrayList<PackageRule>(rules);
        List<PackageRule> toInsert = new ArrayList<PackageRule>();
        List<PackageRule> toDelete = new ArrayList<PackageRule>();
        for (PackageRule rule : toUpdate) {
            // A count of 2 clears the fields that setDcimPath fills (auto backup, backup paths,
            // restore path). A priority of 2 clears the restore and display fields, including
            // those that setMusicPath fills.
            if (rule.getCount() == 2) {
                rule.setAutoBackup(false);
                rule.setAutoRestore(false);
                rule.setBackupPaths(new HashMap<String, Integer>());
                rule.setRestorePath("");
            }
            if (rule.getPriority() == 2) {
                rule.setHidden(false);
                rule.setDeleted(false);
                rule.setRestoreMap(new HashMap<String, Integer>());
                rule.setIconName("");
                rule.setLastRestoreTime(0L);
                rule.setLastBackupTime(0L);
                rule.setMaxSize(0);
                rule.setMinSize(0);
            }
            // Rules are matched by package name only: a rule with no existing row is inserted, and
            // every other rule is updated.
            PackageRule old = serverRuleDao.getRule(rule.getPackageName());
            if (old == null) {
                toInsert.add(rule);
            }
        }
        if (toInsert.size() > 0) {
            try {
                // If the insert throws, the error is only logged, and those rules are still
                // removed from the update list, so they are not written this round.
                serverRuleDao.insertRules(toInsert);
            } catch (Exception e) {
                KLog.error(KLogFeature.alone, "insertOrUpdateRuleServer mPackageRuleServerDAO.save error " + e);
            }
        }
        // removeAll drops the same objects added to toInsert, leaving only rules that already had
        // a row.
        toUpdate.removeAll(toInsert);
        if (toUpdate.size() > 0) {
            serverRuleDao.updateRules(toUpdate);
        }
        if (toDelete.size() > 0) {
            serverRuleDao.deleteRules(toDelete);
        }
    }

    /**
     * 获取packageName
     * @param rules 规则
     * @return result packageName
     */
    private static Set<String> collectPackageNames(List<PackageRule> rules) {
        // Duplicates collapse here, so a package returned by both cloud requests is merged only
        // once.
        Set<String> result = new HashSet<String>();
        for (PackageRule rule : rules) {
            result.add(rule.getPackageName());
        }
        return result;
    }

    /**
     * 检查更新是否要更新升级
     * @return rules 更新了rule才返回true
     * 不区分返回值，无法判断是哪个接口返回，所以用的时候要注意
     */
    public boolean checkForUpdates() {
        //收集用户安装包名列表
        Set<String> installedPackages = new HashSet<String>();
        //已安装的用户应用
        Set<String> userPkgNames = getUserPackageNames();
        //本地已有规则的
        Set<String> localRules = ruleStore.getRuleNames();
        // The first request covers installed user packages that have no local rule yet. It is sent
        // with an empty version builder.
        for (String packageName : userPkgNames) {
            if (!localRules.contains(packageName)) {
                installedPackages.add(packageName);
            }
        }
        //没有本地规则的应用，不带版本
        StringBuilder versionCodeA = new StringBuilder();
        List<PackageRule> listFullRule = cloudClient.fetchPackageRules(installedPackages, versionCodeA);

        //本地保存版本，默认为0
        StringBuilder versionCodeB = new StringBuilder();
        // The second request covers every locally known package, using the stored version, which
        // defaults to "0" and is reset by refreshRules after an app version change.
        versionCodeB.append(prefs.getString(PREFS_KEY_LAST_CHECK_VERSION, "0"));
        //本地所有规则包名
        Set<String> localRules2 = ruleStore.getRuleNames();
        // The builder is passed to the client; whatever text it holds afterward is what
        // saveCheckState stores as the next version.
        List<PackageRule> listFile = cloudClient.fetchPackageRules(localRules2, versionCodeB);
        //network request finished at this point.

        //保存listFull，listFile
        saveRules(listFullRule);
        // Both lists are written to the server table before applyRemoteRules, because
        // applyRemoteRules rereads each rule from that table, not from the fetched objects.
        saveRules(listFile);
        List<PackageRule> builder = new ArrayList<PackageRule>();

        // Nulls are skipped when building the union, so a missing list adds nothing to the merge
        // or to the return value.
        if (listFullRule != null) {
            builder.addAll(listFullRule);
        }
        if (listFile != null) {
            builder.addAll(listFile);
        }
        applyRemoteRules(collectPackageNames(builder));
        // The timestamp is stored even when no rule came back. The return value counts rules, not
        // distinct packages: for example, 2 rules in the first list and 0 in the second return
        // true.
        saveCheckState(versionCodeB.toString(), System.currentTimeMillis());
        return builder.size() > 0;
    }

    /**
     * 返回上次升级成功时间
     * @return getPrefs
     */
    public long getLastUpdateSuccessTime() {
        // Returns 0 before any check, and after refreshRules resets the state on an app version
        // change.
        return prefs.getLong(PREFS_KEY_LAST_UPDATE_SUCCESS_TS, 0L);
    }

    /**
     * 保存偏好设置
     * @param versionCode 版本代码
     */
    private void saveCheckState(String versionCode, long ts) {
        // Both keys go through one editor, so the version and the timestamp are committed
        // together.
        SharedPrefs.commitEditor(prefs.edit()
                .putString(PREFS_KEY_LAST_CHECK_VERSION, versionCode)
                .putLong(PREFS_KEY_LAST_UPDATE_SUCCESS_TS, ts));
    }

    /**
     *
     * @param packageNames pkgNames
     * 本地没有则添加
     * 本地有则更新 RestorePath、IconName、IconUrl、Name、AppType及安装状态
     */
    private void applyRemoteRules(Set<String> packageNames) {
        // Installed user package names, lowercased, used below to decide whether an existing local
        // rule is marked installed.
        Set<String> currentInstalled = PackageRuleManager2.getUserPackageNames();

        if (packageNames != null) {
            for (String packageName : packageNames) {
                // A package with no server row is skipped entirely: no local change and no
                // modelDao entry.
                PackageRule remote = serverRuleDao.getRule(packageName);
                PackageRule local = ruleStore.findRule(packageName);
                if (remote != null) {
                    // A new local rule is marked installed whatever the real install state, and is
                    // then handled by the modelDao check below.
                    if (local == null) { // 如果本地没有, 就用remote
                        remote.setInstalled(true);
                        ruleStore.addRule(remote);
                        local = remote;
                    } else { // 如果本地有, 就更新local的字段 逐个更新
                        local.setRestorePath(remote.getRestorePath());
                        local.setIconName(remote.getIconName());
                        local.setIconUrl(remote.getIconUrl());
                        local.setName(remote.getName());
                        local.setAppType(remote.getAppType());
                        // The installed flag is only ever set here, never cleared; appType 1
                        // counts as installed even when the app is absent.
                        if (currentInstalled.contains(packageName.toLowerCase()) || local.getAppType() == 1) {
                            local.setInstalled(true);
                        }
                        if (local.isAutoBackup()) {
                            boolean needUpdate = false;
                            // Replacement happens only when local include paths exist, the remote
                            // backup paths do not cover all of them, and the two backup path sets
                            // differ. All comparisons ignore case.
                            if (CollectionUtils.isMapEmpty(local.getIncludePaths())) { // 如果本地的include file为空,什么都不做
                                needUpdate = false;
                            } else {
                                Set<String> backupPaths1 = toLowerCaseSet(local.getBackupPaths().keySet());
                                Set<String> backupPaths2 = toLowerCaseSet(remote.getBackupPaths().keySet());

                                if (backupPaths2.containsAll(toLowerCaseSet(local.getIncludePaths().keySet()))) {
                                    needUpdate = false;
                                } else {
                                    if (sameElements(backupPaths1, backupPaths2)) {
                                        needUpdate = false; // 如果两边的备份路径相同，则不用更新
                                    } else {
                                        // Example: include {"DCIM/Foo"}, local backup
                                        // {"dcim/foo"}, remote backup {"Pictures/Foo"}. The remote
                                        // set lacks "dcim/foo" and the sets differ, so the rule is
                                        // replaced.
                                        needUpdate = true;
                                    }
                                }
                            }
                            if (needUpdate) {
                                // Before replacing the paths, the package's picture records are
                                // reset and deleted ones purged; the rule is then rewritten with
                                // an empty restore path and an empty map.
                                localRuleDao.resetPackage(local.getPackageName());
                                localRuleDao.deleteDeleted();
                                PackageRuleStore2.getInstance(context).replaceRule(local, remote.getBackupPaths(), "", new HashMap<String, Integer>(), remote.isAutoBackup());
                            } else {
                                PackageRuleStore2.getInstance(context).updateRule(local, remote.getBackupPaths(), remote.isAutoBackup());
                            }
                        } else {
                            PackageRuleStore2.getInstance(context).updateRule(local, remote.getBackupPaths(), remote.isAutoBackup());
                        }
                        if (local.isHidden()) {
                            boolean needUpdate = false;
                            // The same decision as above, applied to restore maps: an empty
                            // restore folder, or one already among the remote restore keys, keeps
                            // the rule and only updates it.
                            if (TextUtils.isEmpty(local.getRestoreFolder())) { // 如果本地的restoreFolder为空,不用动
                                needUpdate = false;
                            } else {
                                Set<String> nsPaths1 = toLowerCaseSet(local.getRestoreMap().keySet());
                                Set<String> nsPaths2 = toLowerCaseSet(remote.getRestoreMap().keySet());

                                if (nsPaths2.contains(local.getRestoreFolder().toLowerCase())) {
                                    needUpdate = false;
                                } else {
                                    if (sameElements(nsPaths1, nsPaths2)) {
                                        needUpdate = false;
                                    } else {
                                        needUpdate = true;
                                    }
                                }
                            }
                            if (needUpdate) {
                                // The hidden-side rule in PackageRuleCache is replaced with an
                                // empty folder and an empty map.
                                PackageRuleCache.getInstance(context).replaceRule(local, remote.getRestoreMap(), "", new HashMap<String, Integer>(), remote.isHidden());
                            } else {
                                PackageRuleCache.getInstance(context).updateRule(local, remote.getRestoreMap(), remote.isHidden());
                            }
                        } else {
                            PackageRuleCache.getInstance(context).updateRule(local, remote.getRestoreMap(), remote.isHidden());
                        }

                    }
                    // Only installed rules are recorded as scanned, and only once per package.
                    Tag tmp = modelDao.findByPackageName(local.getPackageName());
                    if (tmp == null && local.isInstalled()) {
                        Tag tag = new Tag();
                        tag.setValue(local.getPackageName());
                        modelDao.insertScannedPackage(tag);
                    }
                }
            }
        }
        // Runs once after the loop, even when packageNames is null.
        messageThread.requestMissingIcons();
    }

    /**
     * 本地加载rule
     * @param fileName 文件名
     * @return boolean
     */
    private boolean loadRulesFromFile(String fileName) {
        // Returns true whenever the asset parsed, even if the insert failed; refreshRules ignores
        // the result.
        boolean loadStatus = false;
        List<PackageRule> listRule = PackageRuleParser.loadAssetRules(context, fileName);
        if (listRule != null) {
            // The insert exception is caught inside the try, so the unlock below is reached after
            // a failure too.
            lock.lock();
            try {
                //远程数据库插入rules项
                serverRuleDao.insertRules(listRule);
            } catch (Exception e) {
                KLog.error(KLogFeature.alone, "loadRuleToPackageRuleServerDB mPackageRuleServerDAO.save error " + e);
            }
            lock.unlock();
            loadStatus = true;
        }
        return loadStatus;

    }

    /**
     * 批量安装
     * @param packageNames pkgNames
     * @param isNewinstall 新安装
     * @param setMusicPath if isNewinstall
     * @param setDcimPath if isNewinstall
     */
    private void applyPackages(List<String> packageNames, boolean isNewinstall, Boolean setMusicPath, Boolean setDcimPath) {
        // The Boolean flags pass through unchanged: null means do not touch that path, and
        // otherwise their effect depends on whether a server rule exists.
        if (packageNames != null && !packageNames.isEmpty()) {
            for (String remote : packageNames) {
                updatePackageRule(remote, isNewinstall, setMusicPath, setDcimPath);
            }
        }
    }

    /**
     * 批量禁用
     * @param packageNames pkgNames
     */
    private void disablePackages(List<String> packageNames) {
        // Each package is disabled independently; a null or empty list does nothing.
        if (packageNames != null && !packageNames.isEmpty()) {
            for (String packageName : packageNames) {
                disablePackage(packageName);
            }
        }
    }

    /**
     * 更新包规则到规则存储，并按需写入modelDao表
     * @param packageName pkgName
     * @param isInstall 是否安装
     * @param setMusicPath 是否配置音乐路径
     * @param setDcimPath 新增图片备份路径
     * @return result
     */
    public synchronized boolean updatePackageRule(
            String packageName, boolean isInstall, Boolean setMusicPath, Boolean setDcimPath) {
        // Lowercased with the default locale; the lookup below lowercases again with Locale.US.
        String lower = TextUtils.isEmpty(packageName) ? packageName : packageName.toLowerCase();
        PackageRule packageRules = null;
        Tag tmp = new Tag();
        tmp.setValue(lower);
        //加锁读取服务端规则
        lock.lock();
        // The server rule is read under the lock, so it is not read while loadRulesFromFile is
        // inserting.
        PackageRule pssRule = serverRuleDao.getRule(lower.toLowerCase(Locale.US));
        lock.unlock();
        if (pssRule != null) {
            pssRule.setPackageName(lower);
            pssRule.setInstalled(isInstall);
            // For a known server rule, any non-null flag, even false, sets the path when the
            // matching store lacks the package.
            if (setMusicPath != null && PackageRuleCache.getInstance(context).findByPackage(lower) == null) {
                setMusicPath(lower, pssRule);
            }
            if (setDcimPath != null && PackageRuleStore2.getInstance(context).findByPackage(lower) == null) {
                setDcimPath(lower, pssRule);
            }
            packageRules = pssRule;
        } else {
            //如果不在配置表中(新增)，新增数据项
            if (!isInstall) {
                //未安装的，新建默认规则
                packageRules = new PackageRule();
                // An uninstalled package unknown to the server table gets a default rule with
                // appType 3 and empty include and exclude paths.
                packageRules.setPackageName(lower);
                packageRules.setInstalled(false);
                packageRules.setAppType(3);
                // The name is taken from the last segment: for "com.example.app", index 11 gives
                // ".app", and stripping the dot gives "app". A name without a dot is used whole.
                int index = lower.lastIndexOf(".");
                String name = "";
                if (index > 0) {
                    name = lower.substring(index);
                } else {
                    name = lower;
                }
                // A lone "." (for example, from "com.foo.") has length 1 and is kept as is.
                if (name.length() > 1 && name.charAt(0) == '.') {
                    name = name.substring(1);
                }
                packageRules.setName(name);
                packageRules.setIncludePaths(new HashMap<String, Integer>());
                packageRules.setExcludePaths(new HashMap<String, Integer>());
                //多媒体风格备份时，新增相应项
                if (setDcimPath != null && setDcimPath) {
                    // Here only a TRUE flag applies the path, unlike the known-rule branch above.
                    setDcimPath(lower, packageRules);
                }
                //多媒体风格显示时，新增相应项
                if (setMusicPath != null && setMusicPath) {
                    setMusicPath(lower, packageRules);
                }
            }
        }
        //更改安装状态，且再Store表中存在
        if (ruleStore.findRule(lower) != null && isInstall) {
            // An existing local rule is marked installed and saved before the new rule is added
            // below.
            PackageRule localRule = ruleStore.findRule(lower);
            localRule.setInstalled(true);
            ruleStore.saveRule(localRule); //更新字段
        }
        // packageRules is null for an installed package with no server rule; no rule is added, but
        // the package is still recorded in modelDao below.
        if (packageRules != null) {
            //加入规则存储
            ruleStore.addRule(packageRules);
            //通知图标线程处理该包
            Handler handdler = messageThread.getHandler();
            if (handdler != null) {
                // The message has what=1 and carries the lowercase name under "package_name"; no
                // message is sent when getHandler returns null.
                Message msg = Message.obtain(handdler, 1);
                Bundle data = new Bundle();
                data.putString("package_name", lower);
                msg.setData(data);
                handdler.sendMessage(msg);
            }
        }
        //已安装且modelDao中没有的，作为扫描包插入
        if (modelDao.findByPackageName(tmp.getValue()) == null && isInstall) {
            // Only installed packages are recorded, so the sync methods that pass false never
            // touch modelDao.
            modelDao.insertScannedPackage(tmp);
        }
        // Returns true only when a rule was added to the store.
        return packageRules != null;
    }

    /**
     * 设置音乐目录相关项
     * @param lower pkg
     * @param packageRules rule
     */
    private static void setMusicPath( String lower,PackageRule packageRules) {
        // Marks the rule hidden with icon path "MUSIC/<pkg>/" and empties the restore and exclude
        // maps.
        packageRules.setHidden(true);
        packageRules.setIconName("MUSIC/" + lower + File.separator);
        packageRules.setRestoreMap(new HashMap<String, Integer>());
        packageRules.setExcludePaths(new HashMap<String, Integer>());
    }

    /**
     * 设置DCIM目录相关项
     * @param lower pkg
     * @param packageRules rule
     */
    private static void setDcimPath( String lower,PackageRule packageRules) {
        // Enables auto backup with restore path "DCIM/<pkg>/" and empties the backup and include
        // maps.
        packageRules.setAutoBackup(true);
        packageRules.setRestorePath("DCIM/" + lower + File.separator);
        packageRules.setBackupPaths(new HashMap<String, Integer>());
        packageRules.setIncludePaths(new HashMap<String, Integer>());
    }

    /**
     * disablePackage 清除其中一个包
     * @param packageName pkgName
     */
    public synchronized void disablePackage(String packageName) {
        // Rules with appType 1 are left untouched and keep their modelDao row. Any other rule is
        // marked uninstalled and saved.
        PackageRule pk = ruleStore.findRule(packageName);
        if (pk != null) {
            if (pk.getAppType() != 1) {
                pk.setInstalled(false);
                ruleStore.saveRule(pk);
            } else {
                return;
            }
        }
        // The modelDao row is removed even when the package has no local rule.
        modelDao.deleteByPackageName(packageName);
    }

    private static boolean isEmptyCollection(Collection<?> col) {
        return col == null || col.size() == 0;
    }

    /**
     * Two empty or null sets are treated as equal. For non-empty sets of equal size, checking that
     * set2 contains every element of set1 is enough to prove equality.
     */
    private static boolean sameElements(Set<String> set1, Set<String> set2) {
        boolean ret = true;
        if (isEmptyCollection(set1) && isEmptyCollection(set2)) {
            ret = true;
        } else if ((isEmptyCollection(set1) && !isEmptyCollection(set2)) ||
                (!isEmptyCollection(set1) && isEmptyCollection(set2)) ||
                set1.size() != set2.size()) {
            ret = false;
        } else {
            for (String str : set1) {
                if (!set2.contains(str)) {
                    ret = false;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * A null input gives an empty set. Names differing only in case collapse: {"DCIM", "dcim"}
     * becomes {"dcim"}, of size 1, which affects the size check in sameElements.
     */
    private static Set<String> toLowerCaseSet(Set<String> strings) {
        Set<String> ret = new HashSet<String>();
        if (!isEmptyCollection(strings)) {
            for (String str : strings) {
                ret.add(str.toLowerCase());
            }
        }
        return ret;
    }
}
