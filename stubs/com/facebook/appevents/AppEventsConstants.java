// Stand-in for Facebook App Events' constants (Facebook App Events is not served here): the documented event and parameter names; see README, "Stand-ins".
package com.facebook.appevents;

public class AppEventsConstants
{
	public static final String EVENT_NAME_ACTIVATED_APP = "fb_mobile_activate_app";
	public static final String EVENT_NAME_COMPLETED_REGISTRATION = "fb_mobile_complete_registration";
	public static final String EVENT_PARAM_CURRENCY = "fb_currency";
	public static final String EVENT_PARAM_REGISTRATION_METHOD = "fb_registration_method";

	private AppEventsConstants()
	{
	}
}
