// Stand-in for Google Sign-In's client (a sign-in service, not served here): its sign-in intent is handled by no activity, the result decides; see README, "Stand-ins".
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class GoogleSignInClient
{
	private final GoogleSignInOptions mOptions;

	GoogleSignInClient(GoogleSignInOptions options)
	{
		mOptions = options;
	}

	// An ACTION_SIGN_IN intent carrying the stand-in account's extras, to start for a result;
	// the result's data goes to GoogleSignIn.getSignedInAccountFromIntent.
	public Intent getSignInIntent()
	{
		GoogleSignIn.sPendingOptions = mOptions;
		return new Intent(GoogleSignIn.ACTION_SIGN_IN)
				.putExtra(GoogleSignIn.EXTRA_EMAIL, GoogleSignIn.STANDIN_EMAIL)
				.putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, GoogleSignIn.STANDIN_DISPLAY_NAME);
	}

	// Completes on the main looper.
	public Task<Void> signOut()
	{
		GoogleSignIn.sPendingOptions = null;
		TaskCompletionSource<Void> source = new TaskCompletionSource<>();
		new Handler(Looper.getMainLooper()).post(() -> source.setResult(null));
		return source.getTask();
	}
}
