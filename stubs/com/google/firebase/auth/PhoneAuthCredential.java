// Stand-in for Firebase Auth's phone credential (Firebase Auth is not served here): a verification id and the code typed for it; see README, "Stand-ins".
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential
{
	private final String verificationId;
	private final String smsCode;

	PhoneAuthCredential(String verificationId, String smsCode)
	{
		super(PhoneAuthProvider.PROVIDER_ID);
		this.verificationId = verificationId;
		this.smsCode = smsCode;
	}

	public String getSmsCode()
	{
		return smsCode;
	}

	@Override
	String identity() throws FirebaseAuthException
	{
		return PhoneAuthProvider.phoneNumberFor(verificationId, smsCode);
	}
}
