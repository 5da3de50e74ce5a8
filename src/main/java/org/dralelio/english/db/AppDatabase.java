/*
 * Room database holding the Program table at schema version 1, reached through ProgramDAO.
 */
package org.dralelio.english.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {Program.class}, version = 1)
public abstract class AppDatabase extends RoomDatabase {

    public abstract ProgramDAO getProgramDAO();
}
