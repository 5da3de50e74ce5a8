/*
 * Callback interface that hands a MediaPlayer instance to the implementer.
 */
package com.ixtetra.player;

interface OnServiceConnectedListener {
	public void onServiceConntected(MediaPlayer mediaplayerService);
}
