/*
 * Callback interface taking a buffering percentage and returning an int.
 */
package com.ixtetra.player;

interface OnBufferingListener {
	public int onBuffering(int percent);
}
