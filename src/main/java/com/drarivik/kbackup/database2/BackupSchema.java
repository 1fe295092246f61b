/*
 * Describes the backup database: one shared instance supplies the database file name and the
 * ordered list of table classes. DatabaseHelper receives this object in getDatabase. When the file
 * is first created, or its version rises, DatabaseHelper walks getTables in list order, builds
 * each class by reflection and calls its onCreate or onUpgrade. The only state kept here is the
 * instance itself.
 */
package com.drarivik.kbackup.database2;

import com.drarivik.kbackup.database.AlarmClockDao;
import com.drarivik.kbackup.database.BookmarkDao;
import com.drarivik.kbackup.database.CalendarDao;
import com.drarivik.kbackup.database.CallLogDao;
import com.drarivik.kbackup.database.ConfigTable;
import com.drarivik.kbackup.database.ContactsGroupTable;
import com.drarivik.kbackup.database.ContactsTable;
import com.drarivik.kbackup.database.DictionaryTable;
import com.drarivik.kbackup.database.DuplicateContactsTable;
import com.drarivik.kbackup.database.DuplicateContactsTable2;
import com.drarivik.kbackup.database.AppTable;
import com.drarivik.kbackup.database.IgnoreItemsTable;
import com.drarivik.kbackup.database.MmsPartDao;
import com.drarivik.kbackup.database.MmsTable;
import com.drarivik.kbackup.database.MusicDao;
import com.drarivik.kbackup.database.NetTransferFileDao;
import com.drarivik.kbackup.database.PackageRuleDao;
import com.drarivik.kbackup.database.PackageRuleDao2;
import com.drarivik.kbackup.database.PackageRuleHeadDao;
import com.drarivik.kbackup.database.PhoneNumberDao;
import com.drarivik.kbackup.database.PictureDAO;
import com.drarivik.kbackup.database.PictureVerifyFailedDao;
import com.drarivik.kbackup.database.SmsDao;
import com.drarivik.kbackup.database.SubTaskDao;
import com.drarivik.kbackup.database.TaskHistoryDao;
import com.drarivik.kbackup.database.VideoDao;
import com.drarivik.kbackup.net.d.task.BlockDao;
import com.drarivik.kbackup.net.d.task.TaskDao;
import com.drarivik.kbackup.net.transfer.FileInfoDao;
import com.drarivik.kbackup.net.transfer.TaskMapDao;

import java.util.ArrayList;
import java.util.List;

public final class BackupSchema implements Schema {
   /**
    * Created lazily on the first getInstance call and returned by every later call.
    */
   private static BackupSchema instance;

   public static BackupSchema getInstance() {
      if(instance == null) {
         instance = new BackupSchema();
      }

      return instance;
   }

   @Override
   public final String getDatabaseName() {
      // Passed to SQLiteOpenHelper as the file name, so a different name opens or creates a
      // separate file instead of renaming the existing one.
      return "cm_backup.db";
   }

   @Override
   public final List<Class<? extends DbTable>> getTables() {
      // A fresh list is built on each call, and its order is the order in which tables are created
      // and upgraded. A table whose create or upgrade relies on another table should therefore
      // come after that table.
      ArrayList tables = new ArrayList();
      tables.add(PictureDAO.class);
      tables.add(PictureVerifyFailedDao.class);
      tables.add(IgnoreItemsTable.class);
      tables.add(PackageRuleHeadDao.class);
      tables.add(PackageRuleDao.class);
      tables.add(ConfigTable.class);
      tables.add(PackageRuleDao2.class);
      tables.add(ContactsTable.class);
      tables.add(ContactsGroupTable.class);
      tables.add(CallLogDao.class);
      tables.add(SmsDao.class);
      tables.add(MmsTable.class);
      tables.add(MmsPartDao.class);
      tables.add(AlarmClockDao.class);
      tables.add(AppTable.class);
      tables.add(CalendarDao.class);
      tables.add(BookmarkDao.class);
      tables.add(DictionaryTable.class);
      tables.add(MusicDao.class);
      tables.add(TaskDao.class);
      tables.add(BlockDao.class);
      tables.add(TaskMapDao.class);
      tables.add(FileInfoDao.class);
      tables.add(TaskHistoryDao.class);
      // This TaskDao is a different class from the net.d.task TaskDao registered above. Both are
      // listed, and both receive their own onCreate and onUpgrade calls.
      tables.add(com.drarivik.kbackup.database.TaskDao.class);
      tables.add(SubTaskDao.class);
      tables.add(VideoDao.class);
      tables.add(DuplicateContactsTable2.class);
      tables.add(DuplicateContactsTable.class);
      tables.add(PhoneNumberDao.class);
      tables.add(NetTransferFileDao.class);
      return tables;
   }
}
