package com.at.luckydraw.atluggageluckydraw.callback;

/**
 * Reports whether a server time came back, whether the screen should be redrawn (the week
 * changed or the event ended), and whether the event has ended.
 */
public interface UpdateTimeCallback {
	public void updateDone(boolean succeed,boolean shouldUpdateUI, boolean eventEnd);

}
