/*
 * Wraps one MusicDao over the musics table and offers query, count, size and update calls. Most of
 * them forward straight to a single MusicDao method. The rest build SQL selections from two bits
 * of the status column: the 1 bit and the 2 bit. backupSelection, checkedSelection and
 * otherSelection combine them into tests such as status & 1>0, status & 2>0 and status & 2=0. The
 * path-based reset and delete take a Set, copy it into a list and bind its entries as selection
 * arguments. The only state is the MusicDao built from the Context in the constructor.
 */
package com.drarivik.kbackup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.aidl.Music;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public final class MusicDaoWrapper {
    /**
     * Set once in the constructor; every public method delegates to it.
     */
    private MusicDao table;

    public MusicDaoWrapper(Context c) {
        this.table = new MusicDao(c);
    }

    // ==================== 只读查询 ====================

    public final List<Long> getIds() {
        return this.table.findSystemIds();
    }

    public final int countByPaths(List<String> files) {
        return this.table.countByServerUniqueKeys(files);
    }

    public final Music findById(long id) {
        // The long id is appended directly, so no quoting is needed; for example 42 gives the
        // selection _id = 42.
        return this.table.findByKey("_id = " + id);
    }

    public final List<Music> findByIds(List<Long> ids) {
        return this.table.findByIds(ids);
    }

    public final List<Music> findAllMusic() {
        return this.table.findBackupTargets();
    }

    public final List<Music> findAllMusicUnfiltered() {
        return this.table.findRestoreTargets();
    }

    public final List<String> findPathsWhere(String packageName) {
        return this.table.findPathsByPackage(packageName);
    }

    public final List<String> findNonEmptyPaths() {
        // Excludes both NULL and empty-string paths; the null third argument means no selection
        // arguments are bound.
        return this.table.queryStrings("path", "path IS NOT NULL AND path <>''", null);
    }

    public final List<Music> findOtherMusic() {
        // Matches rows whose package_name is other and whose status has the 1 bit set and the 2
        // bit clear, so status 1 matches and status 3 does not; no order or limit is applied.
        return this.table.queryListLimited(MusicDao.COLUMNS_ALL, "package_name=? AND " + otherSelection(), new String[]{"other"}, null, null);
    }

    public final List<String> findOtherParentPaths() {
        // Uses only the 1 bit test, so rows with status 1 and status 3 both contribute their
        // parent_path.
        return this.table.queryStrings("parent_path", "package_name=? AND " + backupSelection(), new String[]{"other"});
    }

    public final int countMusic() {
        return this.table.count();
    }

    public final int countChecked() {
        return this.table.countNonOtherPackage();
    }

    public final int countUnchecked() {
        return this.table.countOtherPackage();
    }

    public final int countPendingBackup() {
        return this.table.countBackupChecked();
    }

    public final int countBackupFailed() {
        return this.table.countRestoreChecked();
    }

    public final int countRestoreChecked() {
        return this.table.countBit1Only();
    }

    public final int countRestoreUnchecked() {
        return this.table.countBit2Only();
    }

    public final int countBackupWaiting() {
        return this.table.countBothBits();
    }

    public final int countRestoreWaiting() {
        return this.table.countBit1Set();
    }

    public final int countIdle() {
        return this.table.countBit2Set();
    }

    public final int countPendingRestore() {
        return this.table.countBit1Only();
    }

    public final int countRestoreDone() {
        return this.table.countBit2Only();
    }

    public final long getTotalSize() {
        return this.table.sumRestoreSize();
    }

    public final long getOtherTotal() {
        return this.table.sumBackupSize();
    }

    public final long getBackupSize() {
        // Sums size over every row with the 1 bit set, whatever its package_name.
        return this.table.queryForLong("SUM(size)", backupSelection(), null);
    }

    public final long getSizeExcludingOther() {
        // A NULL package_name fails both != and =, so such rows fall in neither this sum nor
        // getOtherSize.
        return this.table.queryForLong("SUM(size)", backupSelection() + " AND package_name!=?", new String[]{"other"});
    }

    public final long getOtherSize() {
        return this.table.queryForLong("SUM(size)", backupSelection() + " AND package_name=?", new String[]{"other"});
    }

    public final long getLastInsertId() {
        return this.table.sumBit1SetSize();
    }

    // ==================== 列表查询 ====================

    /**
     * 分页查询 status=1 的记录
     * @param page 起始偏移
     * @param size 最大条数
     */
    public final List<Music> findPagedPending(int page, int size) {
        // SQLite reads "offset,count"; page 20 with size 10 gives "20,10", which skips 20 rows and
        // returns up to 10, newest _id first.
        String limit = page + "," + size;
        // status=1 is an exact match, so a row with status 3 is excluded, unlike the bit tests
        // below.
        return this.table.queryListLimited(MusicDao.COLUMNS_ALL, "status=1", null, "_id DESC", limit);
    }

    /**
     * 查询 status=2 的全部记录
     */
    public final List<Music> findDoneMusic() {
        // No limit string, so every status=2 row is returned, newest _id first.
        return this.table.queryListLimited(MusicDao.COLUMNS_ALL, "status=2", null, "_id DESC", null);
    }

    /**
     * 分页查询 status=2 的记录
     * @param page 起始偏移
     * @param size 最大条数
     */
    public final List<Music> findDonePaged(int page, int size) {
        String limit = page + "," + size;
        return this.table.queryListLimited(MusicDao.COLUMNS_ALL, "status=2", null, "_id DESC", limit);
    }

    /**
     * 分页查询 status 第 2 位已置位的记录
     * @param page 起始偏移
     * @param size 最大条数
     */
    public final List<Music> findBackupPaged(int page, int size) {
        // Matches any status with the 2 bit set, so rows with status 2 and status 3 both appear.
        String selection = checkedSelection(true);
        String limit = page + "," + size;
        return this.table.queryListLimited(MusicDao.COLUMNS_ALL, selection, null, "_id DESC", limit);
    }

    private static String backupSelection() {
        // In SQLite & binds tighter than >, so this reads (status & 1) > 0.
        return new StringBuilder("status & 1>0").toString();
    }

    private static String checkedSelection(boolean checked) {
        // true yields "status & 2>0" and false yields "status & 2=0"; & again binds before the
        // comparison.
        return new StringBuilder("status & 2").append(checked ? ">" : "=").append("0").toString();
    }

    private static String otherSelection() {
        // Requires the 1 bit set and the 2 bit clear: status 1 matches, while 2 and 3 do not.
        return backupSelection() + " AND " + checkedSelection(false);
    }

    public final void deleteByUniqueKey(String uniqueKey) {
        this.table.deleteWhere("unique_key=?", new String[]{uniqueKey});
    }

    public final Music findByUniqueKey(String uniqueKey) {
        // sqlEscapeString wraps the key in single quotes and doubles any embedded quote;
        // String.valueOf turns a null key into the text null.
        return this.table.findByKey("unique_key= " + DatabaseUtils.sqlEscapeString(String.valueOf(uniqueKey)));
    }

    public final boolean setBackupCheck(List<Long> ids, boolean checked) {
        String whereClause = MusicDao.inIterable("_id", ids);
        ContentValues values = new ContentValues();
        values.put("backup_check", checked ? 1 : 0);
        // Returns true only when the affected row count equals the list size, so duplicate ids or
        // ids absent from the table give false even though the matching rows were updated.
        return this.table.update2(values, whereClause, null) == ids.size();
    }

    public final boolean setRestoreCheck(List<Long> ids, boolean checked) {
        String whereClause = MusicDao.inIterable("_id", ids);
        ContentValues values = new ContentValues();
        values.put("restore_check", checked ? 1 : 0);
        // Same count rule as setBackupCheck, applied to the restore_check column.
        return this.table.update2(values, whereClause, null) == ids.size();
    }

    public final boolean isAllBackupChecked() {
        return this.table.placeholders(1);
    }

    public final boolean isAllRestoreChecked() {
        return this.table.setAllBackupChecked(1);
    }

    public final boolean isAllBackupUnchecked() {
        return this.table.placeholders(0);
    }

    // 清除 status 的第 1 位，并清空服务端名称与唯一键
    public final void clearBackupStatus() {
        // 1<<1 is 2, so the 2 bit is cleared: status 3 becomes 1 and status 2 becomes 0. There is
        // no WHERE clause, so every row in musics is changed.
        StringBuilder sql = new StringBuilder("UPDATE musics SET ")
                .append("status = (status &~ (1<<").append(1).append(")), ")
                .append("server_name='',server_unique_key").append("='',restore_check=0");
        this.table.execute(sql.toString());
    }

    public final void clearAllStatus() {
        // Removes rows whose status is exactly 0 rather than updating them.
        this.table.deleteWhere("status = 0", (String[]) null);
    }

    /**
     * 按路径批量更新状态
     *
     * @return 全部更新成功时返回 true
     */
    public final boolean resetByPaths(Set<String> paths) {
        // A null or empty set returns false before the database is touched.
        if (!isSetNotEmpty(paths)) {
            return false;
        }
        List<String> list = new ArrayList<>(paths);
        if (!isNotEmpty(list)) {
            return false;
        }

        // Each matched row gets backup_check 0, restore_check 1, status 2 and system_id 0.
        ContentValues values = new ContentValues();
        values.put("backup_check", 0);
        values.put("restore_check", 1);
        values.put("status", 2);
        values.put("system_id", 0);

        int count = list.size();
        String whereClause = MusicDao.inPlaceholders("path", count);
        // Only rows with both bits set are updated, for example status 3; after the update they
        // have status 2 and no longer match this selection.
        whereClause += " AND " + backupSelection() + " AND " + checkedSelection(true);
        int lines = this.table.update2(values, whereClause, list.toArray(new String[count]));
        // With three paths of which one has no qualifying row, lines is 2 and the result is false;
        // the other two rows stay updated.
        return lines == list.size();
    }

    public final boolean deleteByPaths(Set<String> paths) {
        if (!isSetNotEmpty(paths)) {
            return false;
        }
        // The Set guarantees distinct paths before they are bound as selection arguments.
        return deleteOnlyClientByPath(new ArrayList<>(paths));
    }

    private boolean deleteOnlyClientByPath(List<String> paths) {
        if (!isNotEmpty(paths)) {
            return false;
        }
        String whereClause = MusicDao.inPlaceholders("path", paths.size())
                + " AND " + otherSelection();
        try {
            this.table.deleteWhere(whereClause, paths.toArray(new String[paths.size()]));
            // true only means the delete raised no exception, not that any row was removed.
            return true;
        } catch (Exception e) {
            KLog.error(KLogFeature.alone, "MusicDAOWrapper.deleteOnlyClientByPath:" + e);
            return false;
        }
    }

    public final boolean updateMusic(Music music) {
        if (music != null) {
            return table.updateMusic(music);
        }
        return false;
    }

    public final boolean deleteMusicBatch(List<Music> musics) {
        // A null or empty list returns false.
        boolean success = false;
        if (isNotEmpty(musics)) {
            success = true;
            for (Music m : musics) {
                // A failed update turns the result false, but the loop still continues updating
                // the remaining entries.
                success = updateMusic(m) ? success : false;
            }
        }
        return success;
    }

    public final void removeMusic(Music music) {
        if (music != null) {
            // A null music is ignored; otherwise it is wrapped in a one-element list and passed to
            // the batch call.
            removeMusicBatch(Arrays.asList(music));
        }
    }

    public final void removeMusicBatch(List<Music> musics) {
        if (isNotEmpty(musics)) {
            // The whole list is handed to MusicDao.saveAll; a null or empty list is skipped.
            this.table.saveAll(musics);
        }
    }

    private static boolean isNotEmpty(List<?> list) {
        return list != null && list.size() > 0;
    }

    private static boolean isSetNotEmpty(Set<?> set) {
        return set != null && set.size() > 0;
    }
}
