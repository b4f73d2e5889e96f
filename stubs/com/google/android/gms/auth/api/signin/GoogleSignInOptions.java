// Stand-in for Google Sign-In's options (a sign-in service, not served here); see README, "Stand-ins".
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions
{
	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);

	// The web client id an ID token is asked for (null: no ID token).
	final String mServerClientId;

	private GoogleSignInOptions(String serverClientId)
	{
		mServerClientId = serverClientId;
	}

	public static final class Builder
	{
		private String mServerClientId;

		public Builder(GoogleSignInOptions options)
		{
			mServerClientId = options.mServerClientId;
		}

		public Builder requestIdToken(String serverClientId)
		{
			mServerClientId = serverClientId;
			return this;
		}

		// Nothing to record: the stand-in account offers no email getter.
		public Builder requestEmail()
		{
			return this;
		}

		public GoogleSignInOptions build()
		{
			return new GoogleSignInOptions(mServerClientId);
		}
	}
}
