/*
 * Receives a Parse request's outcome: a result object with its prize list and end date, or the
 * ParseException.
 */
package com.at.luckydraw.atluggageluckydraw.callback;

import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.Date;
import java.util.List;

public interface ApiCallback {
	public void apiReturn(ParseObject result, List<ParseObject> return_prizes, Date endDate); 
	public void apiError(ParseException e); 
}
