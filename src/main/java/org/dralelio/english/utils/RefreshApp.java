/*
 * Finishes or recreates an activity; the static flag lets refreshApp recreate only once per
 * process, and later calls do nothing.
 */
package org.dralelio.english.utils;

import androidx.appcompat.app.AppCompatActivity;

public class RefreshApp {

    private static boolean alreadyRecreated = false;

    public static void finishApp(AppCompatActivity appCompatActivity) {
        appCompatActivity.finish();
    }

    public static void refreshApp(AppCompatActivity appCompatActivity) {

        if (!alreadyRecreated) {
            appCompatActivity.recreate();
            alreadyRecreated = true;
        }
    }
}
