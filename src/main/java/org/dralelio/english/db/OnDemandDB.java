/*
 * Stores and reads per-program playback progress in a Room database, opened lazily by getDatabase
 * and cached in a field. insertProgram and updateProgramWithCode build or load a Program, write it
 * through ProgramDAO, then close and drop the cached database. The read methods reuse whatever
 * instance is open. getProgramStatus sorts a program into not, partially or fully played from its
 * saved position and duration, after asking DateTimeUtils whether to check at all.
 */
package org.dralelio.english.db;

import android.util.Log;

import androidx.room.Room;

import java.io.File;
import java.util.List;

import org.dralelio.english.utils.ContextGetter;
import org.dralelio.english.utils.DateTimeUtils;

public class OnDemandDB {

    private AppDatabase database;

    /**
     * File name given to Room and to getDatabasePath; changing it makes the app open a different,
     * empty database file.
     */
    private static final String PROGRAMS_DATABASE = "db-programs-test6-db";

    /**
     * The three values getProgramStatus can return.
     */
    public static final int PROGRAM_NOT_PLAYED = 0;
    public static final int PROGRAM_PARTIALLY_PLAYED = 1;
    public static final int PROGRAM_ALREADY_PLAYED = 2;

    public void insertProgram(String programCode, String programName, String weekDay, String lastModifiedDate, long duration, long currentTime) {

        // Going through getDatabase here also guarantees the field closed below is non-null.
        ProgramDAO programDAO = getDatabase().getProgramDAO();

        Program program = new Program();
        program.setProgramCode(programCode);
        program.setProgramName(programName);
        program.setWeekDay(weekDay);
        program.setLastModifiedDate(lastModifiedDate);
        program.setDuration(duration);
        program.setCurrentTime(currentTime);

        programDAO.insert(program);
        // Closes the cached instance and clears the field, so the next call opens it again.
        database.close();
        database = null;
    }

    public String generateProgramCode(String programName, String weekDay) {
        // Strips every whitespace run from both parts before joining, so "Morning Show" and "Mon
        // day" give "MorningShowMonday"; a null argument throws.
        programName = programName.replaceAll("\\s+", "");
        weekDay = weekDay.replaceAll("\\s+", "");
        return  programName + weekDay;
    }

    public Program getProgramWithCode(String programCode) {
        return getDatabase().getProgramDAO().getProgramWithCode(programCode);
    }

    public String getProgramCurrentTimeWithCode(String programCode) {
        final Program program = getDatabase().getProgramDAO().getProgramWithCode(programCode);
        long currentTime = program.getCurrentTime();
        return "";
    }

    /**
     * Loads the existing row first; Room returns null when no row has this code, so the setters
     * would throw and callers must insert before they update.
     */
    public void updateProgramWithCode(String programCode, String programName, String weekDay, String lastModifiedDate, long duration, long currentTime) {
        ProgramDAO programDAO = getDatabase().getProgramDAO();
        Program program = programDAO.getProgramWithCode(programCode);

        program.setProgramCode(programCode);
        program.setProgramName(programName);
        program.setWeekDay(weekDay);
        program.setLastModifiedDate(lastModifiedDate);
        program.setDuration(duration);
        program.setCurrentTime(currentTime);

        // @Update matches rows by primary key, so the row changed is the one whose programCode was
        // looked up.
        programDAO.update(program);
        database.close();
        database = null;
    }

    public List<Program> fetchAllPrograms() {
        return getDatabase().getProgramDAO().getPrograms();
    }

    /**
     * Trace: with duration 1800 and currentTime 600 the result is PARTIALLY_PLAYED, at 1800 it is
     * ALREADY_PLAYED, and at 1900 it falls through to NOT_PLAYED, as does any case where
     * shouldVerifyProgramStatus returns false.
     */
    public int getProgramStatus(String lastModifiedDateString, long duration, long currentTime) {

        DateTimeUtils dateTimeUtils = new DateTimeUtils();

        boolean shouldVerify = dateTimeUtils.shouldVerifyProgramStatus(lastModifiedDateString);
        if (shouldVerify) {
            // Playback stopped before the end of the program.
            if (currentTime < duration) {
                return PROGRAM_PARTIALLY_PLAYED;
            } else if (currentTime == duration) {
                return PROGRAM_ALREADY_PLAYED;
            }
        }
        return PROGRAM_NOT_PLAYED;
    }

    public void showDatabaseLocation() {
        File path = ContextGetter.getAppContext().getDatabasePath(PROGRAMS_DATABASE);
        Log.d("TESTING DATABASE.", "database path: " + path.getAbsolutePath());
    }

    /**
     * Builds the database on first use and again after a write has closed it.
     * fallbackToDestructiveMigration drops and recreates tables on a version change with no
     * migration, losing saved progress; allowMainThreadQueries lets every method here run on the
     * UI thread.
     */
    private AppDatabase getDatabase() {
        if (database == null) {
            database = Room.databaseBuilder(ContextGetter.getAppContext(),
                    AppDatabase.class,
                    PROGRAMS_DATABASE)
                    .fallbackToDestructiveMigration()
                    .allowMainThreadQueries()
                    .build();
        }
        return database;
    }
}
