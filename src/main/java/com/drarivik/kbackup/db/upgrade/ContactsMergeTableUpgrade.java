/*
 * Creates the duplicate_contacts_before_merge table under version 15, with key as TEXT primary key
 * and 42 columns in all. These cover name parts, phone, e-mail, address and other contact details,
 * a BLOB photo, and flags for backup, restore, deletion and duplicate type. The dao argument is
 * never read, which is what lets ContactsMergeTableRetryUpgrade pass null.
 */
package com.drarivik.kbackup.db.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.drarivik.kbackup.backup.TypedItem;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.database2.UpgradeStep;

public class ContactsMergeTableUpgrade implements UpgradeStep<TypedItem>{

    @Override
    public final int getVersion() {
        return 15;
    }

    @Override
    public final void upgrade(BaseDao<TypedItem> dao, SQLiteDatabase db) {
        // Only runs when the table is missing; an existing table is left unchanged. The columns
        // and their types are those DuplicateContactsTable creates on a fresh install.
        if (!BaseDao.tableExists(db, "duplicate_contacts_before_merge")) {
            // No individual column is checked, so an existing table keeps whatever columns it has;
            // only this CREATE path yields all 42.
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ")
            .append("duplicate_contacts_before_merge").append("(")
            .append("key").append(" TEXT PRIMARY KEY,")
            .append("name").append(" TEXT,")
            .append("familyname").append(" TEXT,")
            .append("givenname").append(" TEXT,")
            .append("middlename").append(" TEXT,")
            .append("prefix").append(" TEXT,")
            .append("suffix").append(" TEXT,")
            .append("phone").append(" TEXT,")
            .append("groups").append(" TEXT,")
            .append("web").append(" TEXT,")
            .append("addr").append(" TEXT,")
            .append("imlist").append(" TEXT,")
            .append("email").append(" TEXT,")
            .append("nickname").append(" TEXT,")
            .append("photoex").append(" BLOB,")
            .append("photoid").append(" TEXT,")
            .append("organ").append(" TEXT,")
            .append("title").append(" TEXT,")
            .append("note").append(" TEXT,")
            .append("event").append(" TEXT,")
            .append("starred").append(" TEXT,")
            .append("accountname").append(" TEXT,")
            .append("accounttype").append(" TEXT,")
            .append("aggmode").append(" TEXT,")
            .append("sourceid").append(" TEXT,")
            .append("sync1").append(" TEXT,")
            .append("sync2").append(" TEXT,")
            .append("sync3").append(" TEXT,")
            .append("sync4").append(" TEXT,")
            .append("special_key").append(" TEXT,")
            .append("_size").append(" INT,")
            .append("photo_path").append(" TEXT,")
            .append("location").append(" INT,")
            .append("_group").append(" TEXT,")
            .append("backup_ignore").append(" INT,")
            .append("backup_checked").append(" INT,")
            .append("restore_ignore").append(" INT,")
            .append("restore_checked").append(" INT,")
            .append("_delete").append(" INT,")
            .append("duplicate_type").append(" INT,")
            .append("new_contacts_key").append(" TEXT,")
            .append("raw_id").append(" INT")
            .append(")");
            // A failing statement is not caught here and reaches whoever runs upgrade.
            db.execSQL(sb.toString());
        }
    }

}
