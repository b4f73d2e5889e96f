// Stand-in for Firebase Auth's phone provider (Firebase Auth is not served here): "sends" a 6-digit code by logging it and keeping it for getLastCode; see README, "Stand-ins".
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider
{
	public static final String PROVIDER_ID = "phone";
	private static final String TAG = "PhoneAuthProvider";
	private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
	private static final Random RANDOM = new SecureRandom();
	// verification id -> {phone number, code}, and phone number -> last code sent to it.
	private static final Map<String, String[]> SESSIONS = new ConcurrentHashMap<>();
	private static final Map<String, String> LAST_CODES = new ConcurrentHashMap<>();

	private PhoneAuthProvider()
	{
	}

	public static PhoneAuthProvider getInstance()
	{
		return INSTANCE;
	}

	// A number that is not "+" and 5 to 15 digits (spaces, dashes, dots and brackets aside) fails
	// with FirebaseAuthInvalidCredentialsException. Nothing is auto-retrieved, so the timeout and
	// the activity are not used and onVerificationCompleted is never called.
	public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity, OnVerificationStateChangedCallbacks callbacks)
	{
		Objects.requireNonNull(callbacks, "callbacks");
		Handler main = new Handler(Looper.getMainLooper());
		String phone = normalize(phoneNumber);
		if (phone == null)
		{
			FirebaseAuthException error = new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_PHONE_NUMBER", "The format of the phone number provided is incorrect: " + phoneNumber);
			main.post(() -> callbacks.onVerificationFailed(error));
			return;
		}
		String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
		String verificationId = UUID.randomUUID().toString();
		SESSIONS.put(verificationId, new String[] {phone, code});
		LAST_CODES.put(phone, code);
		Log.i(TAG, "Verification code for " + phone + ": " + code);
		ForceResendingToken token = new ForceResendingToken();
		main.post(() -> callbacks.onCodeSent(verificationId, token));
	}

	// A resend with the token from onCodeSent; this stand-in sends a new code on every request, so
	// the token (null for a first request) changes nothing here.
	public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity, OnVerificationStateChangedCallbacks callbacks, ForceResendingToken forceResendingToken)
	{
		verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks);
	}

	// For tests: the last code "sent" to the number, or null.
	public static String getLastCode(String phoneNumber)
	{
		String phone = normalize(phoneNumber);
		return phone == null ? null : LAST_CODES.get(phone);
	}

	public static PhoneAuthCredential getCredential(String verificationId, String smsCode)
	{
		if (verificationId == null || verificationId.isEmpty() || smsCode == null || smsCode.isEmpty())
			throw new IllegalArgumentException("A verification id and an SMS code are required.");
		return new PhoneAuthCredential(verificationId, smsCode);
	}

	// The phone number a verification was sent to, when the code matches the one sent.
	static String phoneNumberFor(String verificationId, String smsCode) throws FirebaseAuthInvalidCredentialsException
	{
		String[] session = SESSIONS.get(verificationId);
		if (session == null)
			throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_ID", "The verification ID used to create the phone auth credential is invalid.");
		if (!session[1].equals(smsCode))
			throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE", "The SMS verification code used to create the phone auth credential is invalid.");
		return session[0];
	}

	private static String normalize(String phoneNumber)
	{
		if (phoneNumber == null)
			return null;
		String phone = phoneNumber.replaceAll("[\\s\\-().]", "");
		return phone.matches("\\+[1-9][0-9]{4,14}") ? phone : null;
	}

	public static class ForceResendingToken
	{
		ForceResendingToken()
		{
		}
	}

	public abstract static class OnVerificationStateChangedCallbacks
	{
		public abstract void onVerificationCompleted(PhoneAuthCredential credential);

		public abstract void onVerificationFailed(FirebaseException e);

		public void onCodeSent(String verificationId, ForceResendingToken token)
		{
		}
	}
}
