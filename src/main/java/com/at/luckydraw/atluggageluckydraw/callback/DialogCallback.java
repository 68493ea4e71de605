/*
 * Notifies a listener of a positive or negative dialog answer.
 */
package com.at.luckydraw.atluggageluckydraw.callback;

public interface DialogCallback {
	public void positiveReturn(); 
	public void negativeReturn(); 
}
