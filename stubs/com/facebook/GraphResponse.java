// Stand-in for the Facebook SDK's GraphResponse (a sign-in service, not served here): the answer of a stand-in Graph request; see README, "Stand-ins".
package com.facebook;

import org.json.JSONObject;

public class GraphResponse
{
	private final JSONObject mObject;
	private final String mError;

	GraphResponse(JSONObject object, String error)
	{
		mObject = object;
		mError = error;
	}

	@Override
	public String toString()
	{
		return "{Response: responseCode: " + (mError == null ? 200 : 400) + ", graphObject: " + mObject + ", error: " + mError + "}";
	}
}
