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
        // Only runs when the table is missing; an existing table is left unchanged. Columns are
        // declared without a type, so SQLite gives them BLOB affinity and stores each value as
        // supplied.
        if (!BaseDao.tableExists(db, "duplicate_contacts_before_merge")) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ")
            .append("duplicate_contacts_before_merge").append("(")
            .append("name").append(" ")
            .append("familyname").append(" ")
            .append("givenname").append(" ")
            .append("middlename").append(" ")
            .append("prefix").append(" ")
            .append("suffix").append(" ")
            .append("phone").append(" ")
            .append("groups").append(" ")
            .append("web").append(" ")
            .append("imlist").append(" ")
            .append("email").append(" ")
            .append("nickname").append(" ")
            .append("photoex").append(" ")
            .append("photoid").append(" ")
            .append("organ").append(" ")
            .append("title").append(" ")
            .append("event").append(" ")
            .append("starred").append(" ")
            .append("accountname").append(" ")
            .append("accounttype").append(" ")
            .append("aggmode").append(" ")
            .append("sourceid").append(" ")
            .append("sync1").append(" ")
            .append("sync2").append(" ")
            .append("sync3").append(" ")
            .append("sync4").append(" ")
            .append("sourceid").append(" ")
            .append("special_key").append(" ")
            .append("photo_path").append(" ")
            .append("duplicate_type").append(" ")
            .append("new_contacts_key").append(" ")
            .append("raw_id").append(" ")
            .append(")");
            db.execSQL(sb.toString());
        }
    }

}
