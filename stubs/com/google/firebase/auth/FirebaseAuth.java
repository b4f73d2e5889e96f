// Stand-in for Firebase Auth (a sign-in service, not served here): signs in locally with phone, Google and Facebook credentials and keeps users for the process; see README, "Stand-ins".
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth
{
	private static final FirebaseAuth INSTANCE = new FirebaseAuth();
	private static final String UID_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	// Process-wide state. The maps are only touched on the main looper, where every step runs.
	// uid -> user, so a user signing in again gets back its linked providers.
	private static final Map<String, FirebaseUser> USERS = new HashMap<>();
	// credential key ("provider:identity") -> uid of the user the credential belongs to.
	static final Map<String, String> OWNERS = new HashMap<>();
	private static volatile FirebaseUser currentUser;

	private FirebaseAuth()
	{
	}

	public static FirebaseAuth getInstance()
	{
		return INSTANCE;
	}

	// Null when signed out.
	public FirebaseUser getCurrentUser()
	{
		return currentUser;
	}

	// Signs in as the user the credential belongs to, or as a new user whose uid is derived from
	// the credential. A phone credential with a wrong code fails with
	// FirebaseAuthInvalidCredentialsException.
	public Task<AuthResult> signInWithCredential(AuthCredential credential)
	{
		return complete(() ->
		{
			String key = credential.key();
			String uid = OWNERS.get(key);
			if (uid == null)
			{
				uid = uidFor(key);
				OWNERS.put(key, uid);
			}
			FirebaseUser user = USERS.get(uid);
			if (user == null)
			{
				user = new FirebaseUser(uid);
				USERS.put(uid, user);
			}
			user.addProvider(credential.getProvider(), key);
			currentUser = user;
			return user;
		});
	}

	// Forgets the current user only; users and their credentials stay known for the process.
	public void signOut()
	{
		currentUser = null;
	}

	interface Step
	{
		FirebaseUser run() throws FirebaseAuthException;
	}

	// Runs a step on the main looper and completes the task there with its user or its error.
	static Task<AuthResult> complete(Step step)
	{
		TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
		new Handler(Looper.getMainLooper()).post(() ->
		{
			try
			{
				FirebaseUser user = step.run();
				source.setResult(() -> user);
			}
			catch (FirebaseAuthException e)
			{
				source.setException(e);
			}
		});
		return source.getTask();
	}

	// A 28-character uid from [A-Za-z0-9], the same for the same credential key.
	static String uidFor(String key)
	{
		try
		{
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
			StringBuilder uid = new StringBuilder(28);
			for (int i = 0; i < 28; i++)
				uid.append(UID_ALPHABET.charAt((hash[i] & 0xff) % UID_ALPHABET.length()));
			return uid.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
