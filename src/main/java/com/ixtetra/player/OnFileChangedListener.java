/*
 * Callback interface taking one final int argument and returning nothing.
 */
package com.ixtetra.player;

interface OnFileChangedListener {
	public void onFileChangedListener(final int filechanged);
}
