// Stand-in for Firebase Auth's credential (Firebase Auth is not served here): a provider id and the identity it proves; see README, "Stand-ins".
package com.google.firebase.auth;

public abstract class AuthCredential
{
	private final String provider;

	AuthCredential(String provider)
	{
		this.provider = provider;
	}

	public String getProvider()
	{
		return provider;
	}

	// The identity the credential proves within its provider, e.g. a phone number or a token;
	// throws when it proves none.
	abstract String identity() throws FirebaseAuthException;

	// Key of the static registry that records which uid a credential belongs to.
	final String key() throws FirebaseAuthException
	{
		return provider + ":" + identity();
	}
}
