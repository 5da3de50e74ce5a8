package org.dralelio.english.db;

import androidx.room.TypeConverter;

import java.util.Date;

// Converts Date to Long in order to store a date in the database.
public class DateTypeConverter {

    /**
     * Room calls this with a non-null Date; a null Date throws here.
     */
    @TypeConverter
    public long convertDateToLong(Date date) {
        return date.getTime();
    }

    // Converts Long to Date in order to read a date back from the database.
    @TypeConverter
    public Date convertLongToDate(long aLong) {
        // The value is milliseconds since the epoch.
        return new Date(aLong);
    }
}
