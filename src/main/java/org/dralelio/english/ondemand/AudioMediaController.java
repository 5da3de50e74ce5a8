package org.dralelio.english.ondemand;

import android.content.Context;
import android.widget.MediaController;

/**
 * The media controller of the on-demand player; OnDemandPlayerActivity's key handling extends it.
 */
public class AudioMediaController extends MediaController {

    public AudioMediaController(Context context) {
        super(context);
    }
}
