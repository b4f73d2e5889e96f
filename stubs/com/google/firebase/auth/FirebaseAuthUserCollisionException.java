// Stand-in for Firebase Auth's collision error (Firebase Auth is not served here): the credential already belongs to another user; see README, "Stand-ins".
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException
{
	public FirebaseAuthUserCollisionException(String errorCode, String message)
	{
		super(errorCode, message);
	}
}
