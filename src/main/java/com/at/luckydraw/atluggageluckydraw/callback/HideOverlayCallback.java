/*
 * Single notification that the overlay is done, handed to fragments by the pager adapters.
 */
package com.at.luckydraw.atluggageluckydraw.callback;

public interface HideOverlayCallback {
	public void overlayDone();

}
