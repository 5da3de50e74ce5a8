/*
 * Empty interface with no methods, so implementing it adds no behavior.
 */
package com.ixtetra.player;

interface ZoomListener {
}
