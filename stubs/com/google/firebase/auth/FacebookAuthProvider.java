// Stand-in for Firebase Auth's Facebook provider (Firebase Auth is not served here): makes a credential whose identity is the access token; see README, "Stand-ins".
package com.google.firebase.auth;

public class FacebookAuthProvider
{
	private FacebookAuthProvider()
	{
	}

	public static AuthCredential getCredential(String accessToken)
	{
		if (accessToken == null || accessToken.isEmpty())
			throw new IllegalArgumentException("Given String is empty or null");
		return new AuthCredential("facebook.com")
		{
			@Override
			String identity()
			{
				return accessToken;
			}
		};
	}
}
