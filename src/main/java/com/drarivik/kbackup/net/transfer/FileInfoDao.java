/*
 * Persists FileInfo metadata in the block_net_infos table through BaseDao, matching rows by the
 * whole-file md5. saveFileInfo inserts when no row has the md5 and otherwise updates every row
 * that has it. readRow turns a cursor row back into a FileInfo. fillFileInfoFromCache uses the
 * first matching row to complete a FileInfo that has an md5 but no bucket key.
 */
package com.drarivik.kbackup.net.transfer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.drarivik.kbackup.database2.BackupSchema;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.db.upgrade.BlockNetInfosUpgrade;

import java.util.HashMap;
import java.util.Map;

public class FileInfoDao
extends BaseDao
{
  public FileInfoDao(Context paramContext)
  {
    super("block_net_infos", paramContext, BackupSchema.getInstance());
    addUpgradeStep(BlockNetInfosUpgrade.class);
  }
  
  /**
   * A column absent from the cursor reads as an empty string instead of failing.
   */
  private static String readColumnString(Cursor paramCursor, String paramString)
  {
    int i = paramCursor.getColumnIndex(paramString);
    if (-1 != i) {
      return paramCursor.getString(i);
    }
    return "";
  }
  
  /**
   * Writes every column except _id. The name goes through getName, so names over 255 characters
   * are stored as their first 254.
   */
  private static ContentValues toContentValues(FileInfo paramFileInfo)
  {
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("bucket_key", paramFileInfo.getBucketKey());
    localContentValues.put("uploadid", paramFileInfo.getUploadId());
    localContentValues.put("size", Long.valueOf(paramFileInfo.getSize()));
    localContentValues.put("md5", paramFileInfo.getMd5());
    localContentValues.put("md5_encrypt", paramFileInfo.getMd5Encrypt());
    localContentValues.put("ftype", Integer.valueOf(paramFileInfo.getType()));
    localContentValues.put("fname", paramFileInfo.getName());
    localContentValues.put("encrypt_key", paramFileInfo.getEncryptKey());
    return localContentValues;
  }
  
  /**
   * The argument is an md5 value, counted against the md5 column.
   */
  @Override
  public final int countWhere(String paramString)
  {
    return countWhereArgs("md5=?", new String[] { paramString });
  }
  
  public final void deleteByMd5(String paramString)
  {
    deleteWhere("md5=?", new String[] { paramString });
  }
  
  /**
   * Requires an md5, or throws IllegalAccessException. A FileInfo that already has a bucket key
   * comes back untouched. Otherwise the first row with that md5 supplies bucket key, upload id,
   * size, type, encryption key, encrypted md5 and name, and having no row throws
   * NullPointerException.
   */
  public final FileInfo fillFileInfoFromCache(FileInfo paramFileInfo)
    throws IllegalAccessException, NullPointerException
  {
    String str = paramFileInfo.getMd5();
    if (TextUtils.isEmpty(str))
    {
      throw new IllegalAccessException();
    }
    if (TextUtils.isEmpty(paramFileInfo.getBucketKey()))
    {
      FileInfo localFileInfo = (FileInfo)queryFirst(COLUMNS_ALL, "md5=?", new String[] { str });
      if (localFileInfo == null)
      {
        throw new NullPointerException();
      }
      paramFileInfo.setBucketKey(localFileInfo.getBucketKey());
      paramFileInfo.setUploadId(localFileInfo.getUploadId());
      paramFileInfo.setSize(localFileInfo.getSize());
      paramFileInfo.setType(localFileInfo.getType());
      paramFileInfo.setEncryptKey(localFileInfo.getEncryptKey());
      paramFileInfo.setMd5Encrypt(localFileInfo.getMd5Encrypt());
      paramFileInfo.setName(localFileInfo.getName());
    }
    return paramFileInfo;
  }
  
  @Override
  protected final Map<String, String> getColumns()
  {
    HashMap<String, String> localHashMap = new HashMap<String, String>();
    localHashMap.put("_id", "INTEGER PRIMARY KEY");
    localHashMap.put("bucket_key", "TEXT");
    localHashMap.put("uploadid", "TEXT");
    localHashMap.put("size", "LONG");
    localHashMap.put("md5", "TEXT");
    localHashMap.put("md5_encrypt", "TEXT");
    localHashMap.put("ftype", "INT");
    localHashMap.put("fname", "TEXT");
    localHashMap.put("encrypt_key", "TEXT");
    return localHashMap;
  }
  
  /**
   * Columns missing from the cursor fall back to empty strings for text and 0 for size and type.
   */
  @Override
  protected final Object readRow(Cursor paramCursor, int paramInt)
  {
    FileInfo localFileInfo = new FileInfo();
    localFileInfo.setBucketKey(readColumnString(paramCursor, "bucket_key"));
    localFileInfo.setUploadId(readColumnString(paramCursor, "uploadid"));
    int i = paramCursor.getColumnIndex("size");
    long l = 0L;
    if (-1 != i) {
      l = paramCursor.getLong(i);
    }
    localFileInfo.setSize(l);
    localFileInfo.setMd5(readColumnString(paramCursor, "md5"));
    localFileInfo.setMd5Encrypt(readColumnString(paramCursor, "md5_encrypt"));
    int j = paramCursor.getColumnIndex("ftype");
    int k = 0;
    if (-1 != j) {
      k = paramCursor.getInt(j);
    }
    localFileInfo.setType(k);
    localFileInfo.setName(readColumnString(paramCursor, "fname"));
    localFileInfo.setEncryptKey(readColumnString(paramCursor, "encrypt_key"));
    return localFileInfo;
  }
  
  /**
   * Upsert by md5: a count of 0 inserts a row, any other count updates every row with that md5 to
   * the same values.
   */
  public final void saveFileInfo(FileInfo paramFileInfo)
  {
    if (countWhere(paramFileInfo.getMd5()) == 0)
    {
      insert2(toContentValues(paramFileInfo));
      return;
    }
    update2(toContentValues(paramFileInfo), "md5=?", new String[] { paramFileInfo.getMd5() });
  }
}
