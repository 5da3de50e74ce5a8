/*
 * Callback interface taking a single int and returning an int result.
 */
package com.ixtetra.player;

interface OnDurationChangedListener {

	public int onDurationChangedListener(int width);

}
