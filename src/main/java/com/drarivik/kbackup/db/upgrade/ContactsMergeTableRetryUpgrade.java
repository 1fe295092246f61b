package com.drarivik.kbackup.db.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.drarivik.kbackup.backup.ContactRecord;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.database2.UpgradeStep;

public class ContactsMergeTableRetryUpgrade implements UpgradeStep<ContactRecord>{

    @Override
    public final int getVersion() {
        return 16;
    }

    @Override
    public final void upgrade(BaseDao<ContactRecord> dao, SQLiteDatabase db) {
        // The same step as ContactsMergeTableUpgrade, registered under version 16 with a
        // ContactRecord DAO, which it does not use. It has an effect only where the table does not
        // exist yet; an existing table is left unchanged.
        new ContactsMergeTableUpgrade().upgrade(null, db);
    }

}
