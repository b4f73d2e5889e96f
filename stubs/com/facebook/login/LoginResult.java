// Stand-in for the Facebook SDK's LoginResult (a sign-in service, not served here); see README, "Stand-ins".
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult
{
	private final AccessToken mAccessToken;

	LoginResult(AccessToken accessToken)
	{
		mAccessToken = accessToken;
	}

	public AccessToken getAccessToken()
	{
		return mAccessToken;
	}

	@Override
	public String toString()
	{
		return "{LoginResult " + mAccessToken + "}";
	}
}
