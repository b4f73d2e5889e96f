// Stand-in for the Facebook SDK's error type (a sign-in service, not served here); see README, "Stand-ins".
package com.facebook;

public class FacebookException extends RuntimeException
{
	public FacebookException(String message)
	{
		super(message);
	}
}
