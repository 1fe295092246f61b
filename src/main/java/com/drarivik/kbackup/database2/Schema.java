/*
 * Names the database file and lists the table classes created inside it.
 */
package com.drarivik.kbackup.database2;

import java.util.List;

public interface Schema {
   String getDatabaseName();

   List<Class<? extends DbTable>> getTables();
}
