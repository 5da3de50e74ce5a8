/*
 * Room entity for one row of the program table, keyed by programCode, holding a program's name,
 * weekday, last-modified timestamp string, duration and playback position. OnDemandDB fills it
 * through the setters and reads it through the getters, while Room maps each field to the column
 * named in its ColumnInfo.
 */
package org.dralelio.english.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class Program {

    /**
     * The code comes from generateProgramCode and must be non-null. Inserting the same code again
     * replaces the row.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "programCode")
    private String programCode;

    @ColumnInfo(name = "programName")
    private String programName;

    @ColumnInfo(name = "weekDay")
    private String weekDay;

    // Includes date, hours, minutes and seconds.
    @ColumnInfo(name = "lastModifiedDate")
    private String lastModifiedDate;

    /**
     * Compared with currentTime in getProgramStatus, so both must be stored in the same unit.
     */
    @ColumnInfo(name = "duration")
    private long duration;

    /**
     * Saved playback position; equal to duration counts as fully played and below it as partially
     * played.
     */
    @ColumnInfo(name = "currentTime")
    private long currentTime;

    public void setProgramCode(String code) {
        this.programCode = code;
    }

    public String getProgramCode() {
        return this.programCode;
    }

    public void setProgramName(String name) {
        this.programName = name;
    }

    public String getProgramName() {
        return this.programName;
    }

    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }

    public String getWeekDay() {
        return this.weekDay;
    }

    public void setLastModifiedDate(String lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public String getLastModifiedDate() {
        return this.lastModifiedDate;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return this.duration;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public long getCurrentTime() {
        return this.currentTime;
    }
}
