package org.dralelio.english.utils;

import android.app.Application;
import android.content.Context;

/**
 * The application class: keeps the application context for the classes that have none of their
 * own (the parsers, Common and OnDemandDB).
 */
public class ContextGetter extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}
