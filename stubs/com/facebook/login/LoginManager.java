// Stand-in for Facebook Login (a sign-in service, not served here): a login is an activity result that signs in a stand-in account; see README, "Stand-ins".
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class LoginManager
{
	// The login is started with startActivityForResult(ACTION_LOGIN intent, REQUEST_CODE). Nothing
	// handles the intent; the result an activity hands to its CallbackManager decides the login:
	// RESULT_OK signs in the account named by the result's EXTRA_NAME and EXTRA_EMAIL (default:
	// the stand-in account, whose extras the login intent carries), RESULT_CANCELED cancels, any
	// other code is an error.
	public static final int REQUEST_CODE = 64206;
	public static final String ACTION_LOGIN = "com.facebook.standin.action.LOGIN";
	public static final String EXTRA_NAME = "com.facebook.standin.extra.NAME";
	public static final String EXTRA_EMAIL = "com.facebook.standin.extra.EMAIL";
	public static final String STANDIN_NAME = "Spoint Standin";
	public static final String STANDIN_EMAIL = "spoint.standin@example.com";

	private static final LoginManager INSTANCE = new LoginManager();

	// The permissions of the login in progress.
	private Set<String> mPendingPermissions;

	private LoginManager()
	{
	}

	public static LoginManager getInstance()
	{
		return INSTANCE;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
	{
		mPendingPermissions = new LinkedHashSet<>(permissions);
		Intent intent = new Intent(ACTION_LOGIN)
				.putExtra(EXTRA_NAME, STANDIN_NAME)
				.putExtra(EXTRA_EMAIL, STANDIN_EMAIL);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	// The callback gets the outcome, on the main looper, once the activity passes the result for
	// REQUEST_CODE to callbackManager.onActivityResult.
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback)
	{
		((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> onResult(resultCode, data, callback));
	}

	public void logOut()
	{
		mPendingPermissions = null;
	}

	private boolean onResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback)
	{
		Set<String> permissions = mPendingPermissions != null ? mPendingPermissions : Collections.singleton("public_profile");
		mPendingPermissions = null;
		Handler main = new Handler(Looper.getMainLooper());
		if (resultCode == Activity.RESULT_CANCELED)
		{
			main.post(callback::onCancel);
			return true;
		}
		if (resultCode != Activity.RESULT_OK)
		{
			main.post(() -> callback.onError(new FacebookException("Login failed with result code " + resultCode)));
			return true;
		}
		String name = data != null && data.hasExtra(EXTRA_NAME) ? data.getStringExtra(EXTRA_NAME) : STANDIN_NAME;
		String email = data != null && data.hasExtra(EXTRA_EMAIL) ? data.getStringExtra(EXTRA_EMAIL) : STANDIN_EMAIL;
		byte[] hash = sha256("facebook:" + email);
		// A Facebook-like token ("EAA" and letters/digits) and a 16-digit user id, the same for the same account.
		String token = "EAAStandin" + new BigInteger(1, hash).toString(36);
		String userId = String.valueOf(1000000000000000L + (new BigInteger(1, hash).longValue() & Long.MAX_VALUE) % 9000000000000000L);
		AccessToken accessToken = new AccessToken(token, userId, name, email, permissions);
		LoginResult result = new LoginResult(accessToken);
		main.post(() -> callback.onSuccess(result));
		return true;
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
