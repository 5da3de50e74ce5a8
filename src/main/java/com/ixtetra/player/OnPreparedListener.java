/*
 * Callback interface with no arguments that returns an int result.
 */
package com.ixtetra.player;

interface OnPreparedListener {

	public int onPrepared();

}
