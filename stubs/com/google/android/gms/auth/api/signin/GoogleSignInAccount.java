// Stand-in for Google Sign-In's account (a sign-in service, not served here): the stand-in account a sign-in returns; see README, "Stand-ins".
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount
{
	private final String mId;
	private final String mIdToken;
	private final String mDisplayName;

	GoogleSignInAccount(String id, String idToken, String displayName)
	{
		mId = id;
		mIdToken = idToken;
		mDisplayName = displayName;
	}

	public String getId()
	{
		return mId;
	}

	// Null unless the options of the sign-in asked for an ID token.
	public String getIdToken()
	{
		return mIdToken;
	}

	public String getDisplayName()
	{
		return mDisplayName;
	}
}
