// Stand-in for Firebase Auth's base exception (Firebase Auth is not served here): a message with an error code such as "ERROR_INVALID_VERIFICATION_CODE"; see README, "Stand-ins".
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException
{
	private final String errorCode;

	public FirebaseAuthException(String errorCode, String message)
	{
		super(message);
		this.errorCode = errorCode;
	}
}
