/*
 * Starts the app the way the launcher would, inside Robolectric. It finds the launcher activity
 * through the package manager rather than naming it, then builds and resumes it. It polls until
 * the event button and the banner are visible and the banner has left its placeholder, then prints
 * the visible view tree and the drawer's menu titles. The print walk is depth-first with two
 * spaces of indent per level. It skips every hidden subtree and the navigation view itself, whose
 * items are listed from its Menu instead.
 */
package org.dralelio.english;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import org.dralelio.player.english.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start command (README): runs the app in its host, Robolectric, as Android would start it
 * from the launcher on a phone of 360 x 640 dp, and prints what the main screen shows. Not part of
 * the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Takes the first launcher match; a package with none would throw
        // IndexOutOfBoundsException here.
        ActivityInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo;
        // The match is set as the explicit component, so the launch intent reaches exactly that
        // activity.
        launch.setClassName(info.packageName, info.name);
        // setup() takes the activity through create, start and resume and makes it visible, as a
        // real launch would.
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.name).asSubclass(Activity.class), launch).setup().get();

        // The event and banner requests run on their own threads; give them time to come back.
        View events = activity.findViewById(R.id.events_button);
        View banner = activity.findViewById(R.id.imgViewGoodNewsDay);
        // Waits at most 15 s. The loop ends once both views are visible and the banner no longer
        // shows the placeholder, or when time runs out; after that the tree is printed however it
        // stands.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end
                && (events.getVisibility() != View.VISIBLE || banner.getVisibility() != View.VISIBLE
                || shadowOf(((ImageView) banner).getDrawable()).getCreatedFromResId() == R.drawable.placeholder)) {
            // Advances the clock too: Picasso's dispatcher waits a little before it hands back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep gives the background request threads wall-clock time; idling the
            // looper alone does not run them.
            Thread.sleep(50);
        }
        // A last idle runs anything posted to the main thread during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + app.getString(app.getApplicationInfo().labelRes)
                + ": " + info.name + " started and resumed");
        print(activity.findViewById(R.id.drawer_layout), "");
        System.out.println("== drawer items");
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("  " + menu.getItem(i).getTitle());
        }
    }

    private static void print(View view, String indent) {
        // Returning here skips the view and all of its children.
        if (view.getVisibility() != View.VISIBLE || view instanceof NavigationView) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // For example, a view with id playButton prints " #playButton".
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // A drawable made from a resource prints that resource's entry name. One with no
            // resource id, such as a picture loaded at run time, prints "(picture)".
            int res = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            line.append(" image=").append(res > 0 ? view.getResources().getResourceEntryName(res) : "(picture)");
        }
        if (view instanceof SeekBar) {
            // Progress over maximum; for example, a bar at 30 of 100 prints " 30/100".
            line.append(" ").append(((SeekBar) view).getProgress()).append('/').append(((SeekBar) view).getMax());
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
