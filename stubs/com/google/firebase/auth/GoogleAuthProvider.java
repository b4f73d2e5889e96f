// Stand-in for Firebase Auth's Google provider (Firebase Auth is not served here): makes a credential whose identity is the token; see README, "Stand-ins".
package com.google.firebase.auth;

public class GoogleAuthProvider
{
	private GoogleAuthProvider()
	{
	}

	public static AuthCredential getCredential(String idToken, String accessToken)
	{
		String token = idToken != null && !idToken.isEmpty() ? idToken : accessToken;
		if (token == null || token.isEmpty())
			throw new IllegalArgumentException("Must specify an idToken or an accessToken.");
		return new AuthCredential("google.com")
		{
			@Override
			String identity()
			{
				return token;
			}
		};
	}
}
