package com.at.luckydraw.atluggageluckydraw.callback;

/**
 * Each flag reports whether that time unit changed in this update.
 */
public interface UpdateTimeCallback {
	public void updateDone(boolean dayChanged,boolean hourChanged, boolean minuteChanged);

}
