// Stand-in for Firebase Auth's invalid-credential error (Firebase Auth is not served here): a wrong code, an unknown verification or a bad phone number; see README, "Stand-ins".
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException
{
	public FirebaseAuthInvalidCredentialsException(String errorCode, String message)
	{
		super(errorCode, message);
	}
}
