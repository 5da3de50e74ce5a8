package org.dralelio.english;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;

import org.dralelio.player.english.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsEventButton() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button events = activity.findViewById(R.id.events_button);
        Waiting.until(() -> events.getVisibility() == View.VISIBLE);
        assertEquals("Join the sharing week", events.getText().toString());
    }
}
