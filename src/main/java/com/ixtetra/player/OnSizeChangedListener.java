/*
 * Callback interface taking a width and height pair, returning an int.
 */
package com.ixtetra.player;

interface OnSizeChangedListener {

	public int onSizeChangedListener(int width, int height);

}
