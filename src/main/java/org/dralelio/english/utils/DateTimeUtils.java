/*
 * Formats and compares program times and reads the Last-Modified header of remote files. The
 * formatting methods turn millisecond counts into clock strings, and shouldVerifyProgramStatus
 * checks whether a header date is under a week old. The two request methods fetch the header with
 * the instance's OkHttpClient on a worker thread: one waits and returns the header, the other only
 * logs it. The modified field carries the header from the worker thread back to the caller.
 */
package org.dralelio.english.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DateTimeUtils {

    /**
     * Written by the worker thread in getOnDemandAudioFileLastModifiedDate; join() makes that
     * write visible to the caller before the field is returned.
     */
    private String modified;
    /**
     * One client per instance, reused by both request methods.
     */
    OkHttpClient client = new OkHttpClient();

    /**
     * Splits the gap into days, hours, minutes and seconds by repeated division and remainder,
     * then logs them. For 90,061,000 ms: 1 day, and the remaining 3,661,000 ms give 1 hour, 1
     * minute and 1 second. If end precedes start, every part comes out zero or negative.
     */
    public void printDifference(Date startDate, Date endDate) {

        // end minus start date, in milliseconds
        long different = endDate.getTime() - startDate.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        Log.d("TESTING DURATION", "days: " + elapsedDays + " hours: " + elapsedHours +
                " minutes: " + elapsedMinutes + " seconds: " + elapsedSeconds);

    }

    /**
     * Returns true when fewer than seven whole days separate the given date from now, and false
     * when the date cannot be parsed. The pattern has no zone field, and parse(String) ignores
     * trailing text, so a header ending in " GMT" parses with the zone dropped.
     */
    public boolean shouldVerifyProgramStatus(String lastModifiedDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);

        try{
            Date last_modified_date = formatter.parse(lastModifiedDate);
            //current date
            Calendar currentTime = Calendar.getInstance();
            // Formatting and reparsing the current time drops its milliseconds and reads it
            // through the same zone-less pattern as the header, so the two dates can be compared.
            String modifiedDate = formatter.format(currentTime.getTime());
            Date serverEnd = formatter.parse(modifiedDate);

            // current minus last modified date
            long different = serverEnd.getTime() - last_modified_date.getTime();

            long secondsInMilli = 1000;
            long minutesInMilli = secondsInMilli * 60;
            long hoursInMilli = minutesInMilli * 60;
            long daysInMilli = hoursInMilli * 24;

            // Integer division truncates, so 6 days 23 hours counts as 6 and returns true; a
            // future date gives a zero or negative count, which also returns true.
            long elapsedDays = different / daysInMilli;

            return elapsedDays < 7;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;

    }

    /**
     * Shows hours only when they are nonzero: 3,725,000 ms gives "01:02:05" and 125,000 ms gives
     * "02:05". Hours wrap at 24, so 25 hours shows as 01.
     */
    public String getProgramCurrentTime(long elapsedMilliseconds) {
        long second = (elapsedMilliseconds / 1000) % 60;
        long minute = (elapsedMilliseconds / (1000 * 60)) % 60;
        long hour = (elapsedMilliseconds / (1000 * 60 * 60)) % 24;

        return hour > 0 ? String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute,second) :
                String.format(Locale.getDefault(), "%02d:%02d", minute,second);
    }

    /**
     * Uses the same arithmetic and format as getProgramCurrentTime, applied to the total length.
     */
    public String getProgramDuration(long durationMilliseconds) {
        long second = (durationMilliseconds / 1000) % 60;
        long minute = (durationMilliseconds / (1000 * 60)) % 60;
        long hour = (durationMilliseconds / (1000 * 60 * 60)) % 24;

        return hour > 0 ? String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute,second) :
                String.format(Locale.getDefault(), "%02d:%02d", minute,second);
    }

    /**
     * Always shows hours on both sides so the two halves have the same width; 65,000 and 3,725,000
     * ms give "00:01:05 - 01:02:05".
     */
    public String getProgramFormattedTime(long elapsedMilliseconds, long durationMilliseconds) {
        long secondDuration = (durationMilliseconds / 1000) % 60;
        long minuteDuration = (durationMilliseconds / (1000 * 60)) % 60;
        long hourDuration = (durationMilliseconds / (1000 * 60 * 60)) % 24;

        long secondElapsed = (elapsedMilliseconds / 1000) % 60;
        long minuteElapsed = (elapsedMilliseconds / (1000 * 60)) % 60;
        long hourElapsed = (elapsedMilliseconds / (1000 * 60 * 60)) % 24;

        return String.format(Locale.getDefault(), "%02d:%02d:%02d - %02d:%02d:%02d", hourElapsed, minuteElapsed,
                secondElapsed, hourDuration, minuteDuration, secondDuration);
    }

    /**
     * Starts a worker thread and returns at once, so the caller gets no result. The thread fetches
     * the header and logs how far it lies from a fixed reference time. A missing header makes the
     * parse throw, and the catch only logs it.
     */
    public void getOnDemandProgramLastModifiedDateElapsedTime(final String url) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Request request = new Request.Builder().url(url).build();
                    Response response = client.newCall(request).execute();
                    String last_modified_date = response.header("Last-Modified");
                    Log.d("TESTING DURATION", "headers: " + response.headers());
                    Log.d("TESTING DURATION", "last modified: " + last_modified_date);
                    // The header is already read, so the response is closed before parsing to
                    // release the connection.
                    response.close();

                    SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);

                    Date serverStart = formatter.parse(last_modified_date);
                    Date serverEnd = formatter.parse("Wed, 05 Sep 2018 04:31:50 GMT");

                    new DateTimeUtils().printDifference(serverStart, serverEnd);

                } catch (Exception e) {
                    Log.d("TESTING DURATION", "error last modified ");
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Runs the request off the calling thread, but join() still blocks the caller until it
     * finishes. Returns the raw header text, or null when the server sends no Last-Modified
     * header.
     */
    public String getOnDemandAudioFileLastModifiedDate(final String url) {

        // The field is set on the worker thread, which is waited for; it stays null when the
        // request fails.
        modified = null;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Request request = new Request.Builder().url(url).build();
                    Response response = client.newCall(request).execute();
                    modified = response.header("Last-Modified");
                    response.close();
                    Log.d("TESTING DURATION", "getOnDemandAudioFileLastModifiedDate last modified: " + modified);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        thread.start();
        try {
            // If the caller is interrupted, the wait ends early and the returned field may still
            // be null.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return modified;
    }
}
