/*
 * Opens and caches the app's single SQLite connection through SQLiteOpenHelper, at schema version
 * 18. The first getDatabase call records the schema and opens the file. Later calls return the
 * cached connection and ignore the context and schema they pass. When the file is new or older
 * than 18, SQLiteOpenHelper calls onCreate or onUpgrade. These build every table class the schema
 * lists and call that table's own onCreate or onUpgrade. Any failure is rethrown, so opening fails
 * and the create or upgrade transaction is rolled back.
 */
package com.drarivik.kbackup.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Iterator;

public final class DatabaseHelper extends SQLiteOpenHelper {
   private static volatile DatabaseHelper instance;
   private static volatile SQLiteDatabase database;
   private static Schema schema;
   private Context context;

   private DatabaseHelper(Context context, String name, int version) {
      // The version argument is not used; the helper is always built for version 18.
      super(context, name, (CursorFactory)null, 18);
      this.context = context;
   }

   public static synchronized SQLiteDatabase getDatabase(Context context, Schema oemSchema) {
      if(database == null) {
         schema = oemSchema;
         if(instance == null) {
            instance = new DatabaseHelper(context, oemSchema.getDatabaseName(), 18);
         }

         database = instance.getWritableDatabase();
      }

      return database;
   }

   @Override
   public final void onCreate(SQLiteDatabase database) {
      Iterator iterator = schema.getTables().iterator();
      while(iterator.hasNext()) {
         Class tableClass = (Class)iterator.next();

         try {
            // Each table needs a public Context-only constructor. A table that fails is logged and
            // the create is aborted.
            Object table = tableClass.getConstructor(new Class[]{Context.class}).newInstance(new Object[]{this.context});
            ((DbTable)table).onCreate(database);
         } catch (Exception e) {
            Log.e("SQLiteManager.onCreate", "create table  " + tableClass.getName(), e);
            throw new RuntimeException(e);
         }
      }
   }

   @Override
   public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
      // newVersion is not passed on, so each table decides what to run from oldVersion alone.
      Iterator iterator = schema.getTables().iterator();

      while(iterator.hasNext()) {
         Class tableClass = (Class)iterator.next();

         try {
            Object table = tableClass.getConstructor(new Class[]{Context.class}).newInstance(new Object[]{this.context});
            ((DbTable)table).onUpgrade(database, oldVersion);
         } catch (Exception e) {
            Log.e("SQLiteManager.onUpdate", "update table " + tableClass.getName(), e);
            throw new RuntimeException(e);
         }
      }

   }
}
