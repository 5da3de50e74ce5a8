/*
 * Room queries for Program rows: list all, fetch one by code, and insert, update or delete by
 * entity, each running synchronously.
 */
package org.dralelio.english.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface ProgramDAO {

    @Query("SELECT * FROM program")
    List<Program> getPrograms();

    /**
     * Because programCode is the primary key, at most one row matches; Room returns null when none
     * does.
     */
    @Query("SELECT * FROM program WHERE programCode = :programCode LIMIT 1")
    Program getProgramWithCode(String programCode);

    @Update
    void update(Program... program);

    /**
     * Inserting an existing programCode replaces the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Program... program);

    @Delete
    void delete(Program program);
}
