// Stand-in for Google Sign-In (a sign-in service, not served here): a sign-in result signs in the account its data names, or a stand-in account; see README, "Stand-ins".
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class GoogleSignIn
{
	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.standin.action.SIGN_IN";
	public static final String EXTRA_EMAIL = "com.google.android.gms.auth.standin.extra.EMAIL";
	public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.standin.extra.DISPLAY_NAME";
	public static final String STANDIN_EMAIL = "spoint.standin@example.com";
	public static final String STANDIN_DISPLAY_NAME = "Spoint Standin";
	// GoogleSignInStatusCodes.SIGN_IN_CANCELLED.
	private static final int SIGN_IN_CANCELLED = 12501;

	// The options of the client whose sign-in intent was handed out last.
	static GoogleSignInOptions sPendingOptions;

	private GoogleSignIn()
	{
	}

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options)
	{
		return new GoogleSignInClient(options);
	}

	public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options)
	{
		return new GoogleSignInClient(options);
	}

	// Already complete, as callers read it at once. Null data (a cancelled sign-in) fails with
	// ApiException SIGN_IN_CANCELLED; otherwise the account is the one named by EXTRA_EMAIL and
	// EXTRA_DISPLAY_NAME (default: the stand-in account). Id and ID token are derived from the
	// email, the ID token only if the sign-in's options asked for one.
	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data)
	{
		if (data == null)
			return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign in cancelled")));
		GoogleSignInOptions options = sPendingOptions != null ? sPendingOptions : GoogleSignInOptions.DEFAULT_SIGN_IN;
		sPendingOptions = null;
		String email = data.hasExtra(EXTRA_EMAIL) ? data.getStringExtra(EXTRA_EMAIL) : STANDIN_EMAIL;
		String displayName = data.hasExtra(EXTRA_DISPLAY_NAME) ? data.getStringExtra(EXTRA_DISPLAY_NAME) : STANDIN_DISPLAY_NAME;
		BigInteger hash = new BigInteger(1, sha256("google:" + email));
		// A 21-digit id, as Google account ids are.
		String id = hash.mod(BigInteger.TEN.pow(20)).add(BigInteger.TEN.pow(20)).toString();
		String idToken = options.mServerClientId == null ? null
				: "standin-google-id-token." + new BigInteger(1, sha256(options.mServerClientId + ":" + id)).toString(36);
		return Tasks.forResult(new GoogleSignInAccount(id, idToken, displayName));
	}

	private static byte[] sha256(String text)
	{
		try
		{
			return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
