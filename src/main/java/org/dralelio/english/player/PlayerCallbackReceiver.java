/*
 * Android binder callback interface that receives player state changes as integer codes.
 */
package org.dralelio.english.player;

import android.os.IInterface;

public interface PlayerCallbackReceiver extends IInterface {
    void playerStateChanged(int state);
}
