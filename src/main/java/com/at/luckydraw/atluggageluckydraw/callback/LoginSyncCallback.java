/*
 * Reports the end of a login sync: success, or failure with its ParseException.
 */
package com.at.luckydraw.atluggageluckydraw.callback;

import com.parse.ParseException;

public interface LoginSyncCallback {
	public void syncDone();
	public void syncFail(ParseException e);
}
