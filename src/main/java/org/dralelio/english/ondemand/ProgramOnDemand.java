/*
 * Data holder filled through setters. It has plain fields for name, speaker, text and picture,
 * plus a weekdays map that is supplied whole. Two further maps, from day name to audio URL and
 * from day name to share page, are filled by the fourteen day setters. Each setter writes one
 * fixed capitalised English key, so getDayURL and getDaySharePage only find a day given exactly
 * that spelling and case. Calling a day setter twice keeps only the last value.
 */
package org.dralelio.english.ondemand;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One on-demand program as AsyncJSONProgramsParser reads it: each day it is on has an audio URL
 * and a share page, both kept under the day's name as the JSON gives it ("Monday").
 */
public class ProgramOnDemand {

    private String name;
    private String speaker;
    private String text;
    private String pictureURL;
    /**
     * Stored by reference as given. Expected to map the program's name to its list of day strings;
     * the list adapter and the click handler both look it up with getName().
     */
    private Map<String, List<String>> weekdays;
    /**
     * Both day maps are created with the object and never replaced, so lookups never hit a null
     * map. A day that no setter filled gives null.
     */
    private final Map<String, String> dayURLs = new HashMap<>();
    private final Map<String, String> daySharePages = new HashMap<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSpeaker() {
        return speaker;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPictureURL() {
        return pictureURL;
    }

    public void setPictureURL(String pictureURL) {
        this.pictureURL = pictureURL;
    }

    /**
     * The days of this program, in the order of the JSON, under the program's name.
     */
    public Map<String, List<String>> getWeekdays() {
        return weekdays;
    }

    public void setWeekdays(Map<String, List<String>> weekdays) {
        this.weekdays = weekdays;
    }

    /**
     * The lookup is exact: "monday" or " Monday" returns null, while "Monday" finds the value
     * stored by setMonday.
     */
    public String getDayURL(String weekDay) {
        return dayURLs.get(weekDay);
    }

    public String getDaySharePage(String weekDay) {
        return daySharePages.get(weekDay);
    }

    /**
     * Each day has a pair of setters that write the two maps under the same key. The same day
     * string therefore finds both the audio URL and the share page.
     */
    public void setSunday(String url) {
        dayURLs.put("Sunday", url);
    }

    public void setSundayShare(String url) {
        daySharePages.put("Sunday", url);
    }

    public void setMonday(String url) {
        dayURLs.put("Monday", url);
    }

    public void setMondayShare(String url) {
        daySharePages.put("Monday", url);
    }

    public void setTuesday(String url) {
        dayURLs.put("Tuesday", url);
    }

    public void setTuesdayShare(String url) {
        daySharePages.put("Tuesday", url);
    }

    public void setWednesday(String url) {
        dayURLs.put("Wednesday", url);
    }

    public void setWednesdayShare(String url) {
        daySharePages.put("Wednesday", url);
    }

    public void setThursday(String url) {
        dayURLs.put("Thursday", url);
    }

    public void setThursdayShare(String url) {
        daySharePages.put("Thursday", url);
    }

    public void setFriday(String url) {
        dayURLs.put("Friday", url);
    }

    public void setFridayShare(String url) {
        daySharePages.put("Friday", url);
    }

    public void setSaturday(String url) {
        dayURLs.put("Saturday", url);
    }

    public void setSaturdayShare(String url) {
        daySharePages.put("Saturday", url);
    }
}
